/*
 * Shows a news picture full screen with its title underneath. The title and image URL are read
 * from the hosting activity's intent extras, under the Data keys. Ion downloads the image as a
 * bitmap, with the progress bar visible until the request completes. Only then is the bitmap set
 * and a PhotoViewAttacher wrapped around the ImageView for zooming.
 */
package com.neu.neu.fragments;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.neu.neu.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class NewsImageViewFragment extends Fragment {
    public static final String tag = NewsImageViewFragment.class.getName();

    public long newsId;
    public String newsTitle;
    public String newsImageUrl;

    ProgressBar progressBar;

    PhotoViewAttacher pictureAttacher;
    ImageView picture;

    TextView label;

    /**
     * Packs the three values as arguments under the Data keys, the same keys NewsArticleFragment
     * uses as extras when it opens the picture viewer.
     */
    public static NewsImageViewFragment newInstance(long newsId, String newsTitle, String newsImageUrl) {
        NewsImageViewFragment fragment = new NewsImageViewFragment();
        Bundle args = new Bundle();
        args.putLong(NewsImageViewFragment.Data.NEWS_ID, newsId);
        args.putString(NewsImageViewFragment.Data.NEWS_TITLE, newsTitle);
        args.putString(NewsImageViewFragment.Data.NEWS_IMAGE_URL, newsImageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_image_view, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        picture = (ImageView) view.findViewById(R.id.picture);

        label = (TextView) view.findViewById(R.id.label);

        // These are the extras put by NewsArticleFragment's picture click handler.
        newsTitle = getActivity().getIntent().getStringExtra(Data.NEWS_TITLE);
        newsImageUrl = getActivity().getIntent().getStringExtra(Data.NEWS_IMAGE_URL);

        Typeface labelFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        label.setText(newsTitle);
        label.setTypeface(labelFont);

        Ion.with(getActivity(), "http://" + newsImageUrl)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                        picture.setVisibility(View.VISIBLE);
                        picture.setImageBitmap(bitmap);
                        // Attached only after the bitmap is set, so the attacher wraps an
                        // ImageView that already holds the loaded image. The field keeps a
                        // reference to it for the fragment's lifetime.
                        pictureAttacher = new PhotoViewAttacher(picture);
                    }
                });

        return view;
    }

    /**
     * These strings differ from NewsArticleFragment.Data.NEWS_ID ("news_id" versus "NEWS_ID"), so
     * the two classes cannot share keys interchangeably.
     */
    public static class Data {
        public static final String NEWS_ID = "news_id";
        public static final String NEWS_TITLE = "news_title";
        public static final String NEWS_IMAGE_URL = "news_image_url";
    }
}
