/*
 * Maps the four top-level category ids to a display name, a theme color and a navigation icon,
 * each through a switch over the same constants, with a fallback for any other id.
 * NewsSubcategory.getCategoryId yields these same ids.
 */
package com.neu.neu.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.neu.neu.R;

public class NewsCategory {

    /**
     * EMPTY (-1) means no category; like any other unmatched id, it falls to each method's default
     * branch.
     */
    public static final int EMPTY = -1;
    public static final int NOTICIAS = 1;
    public static final int DEPORTES = 2;
    public static final int VIDA_ESTILO = 3;
    public static final int OPINION = 4;

    public static final String NOTICIAS_NAME = "Noticias";
    public static final String DEPORTES_NAME = "Deportes";
    public static final String VIDA_ESTILO_NAME = "Vida y Estilo";
    public static final String OPINION_NAME = "Opini\u00f3n";

    /**
     * Unknown ids, including EMPTY and 0, return an empty string rather than null.
     */
    public static String getName(int category) {
        String name;
        switch (category){
            case NOTICIAS:
                name = NOTICIAS_NAME;
                break;
            case DEPORTES:
                name = DEPORTES_NAME;
                break;
            case VIDA_ESTILO:
                name = VIDA_ESTILO_NAME;
                break;
            case OPINION:
                name = OPINION_NAME;
                break;
            default:
                name = "";
                break;

        }

        return name;
    }

    /**
     * Resolves through the context's resources, so it needs a live Context. NOTICIAS and OPINION
     * share the same blue. Any other id, such as the 0 that getCategoryId returns for an unknown
     * subcategory, gets main_blue.
     */
    public static int getColor(Context context, int categoryId) {
        int color;
        switch (categoryId) {
            case NewsCategory.NOTICIAS:
                color = context.getResources().getColor(R.color.news_blue);
                break;
            case NewsCategory.DEPORTES:
                color = context.getResources().getColor(R.color.news_green);
                break;
            case NewsCategory.VIDA_ESTILO:
                color = context.getResources().getColor(R.color.news_orange);
                break;
            case NewsCategory.OPINION:
                color = context.getResources().getColor(R.color.news_blue);
                break;
            default:
                color = context.getResources().getColor(R.color.main_blue);
                break;

        }

        return color;
    }

    /**
     * Unmatched ids get the ic_nav_recientes icon, so a non-category id such as EMPTY still yields
     * a drawable.
     */
    public static Drawable getIcon(Context context, int categoryId) {
        Drawable icon;
        switch (categoryId) {
            case NewsCategory.NOTICIAS:
                icon = context.getResources().getDrawable(R.drawable.ic_nav_noticias);
                break;
            case NewsCategory.DEPORTES:
                icon = context.getResources().getDrawable(R.drawable.ic_nav_deportes);
                break;
            case NewsCategory.VIDA_ESTILO:
                icon = context.getResources().getDrawable(R.drawable.ic_nav_vida_estilo);
                break;
            case NewsCategory.OPINION:
                icon = context.getResources().getDrawable(R.drawable.ic_nav_opinion);
                break;
            default:
                icon = context.getResources().getDrawable(R.drawable.ic_nav_recientes);
                break;

        }

        return icon;
    }

}
