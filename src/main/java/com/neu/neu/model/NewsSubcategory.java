/*
 * Defines the 23 subcategory ids, their display names and the fixed mapping from each to one of
 * the four NewsCategory ids. It also holds one row of subcategory data (id, parent category,
 * lastSync) read from a cursor. The static lookups are pure switches, and unmatched ids give an
 * empty name or category 0.
 */
package com.neu.neu.model;

import android.database.Cursor;

import com.neu.neu.database.NewsSubcategoryTable;

public class NewsSubcategory {

    /**
     * EMPTY is -1; the lookups below signal an unknown id with "" and 0 instead.
     */
    public static final int EMPTY = -1;
    public static final String tag = NewsSubcategory.class.getName();

    /**
     * Ids run from 1 to 23 in contiguous blocks per parent category, as getCategoryId maps them:
     * 1–8 NOTICIAS, 9–12 DEPORTES, 13–20 VIDA_ESTILO and 21–23 OPINION.
     */
    public static final int POLITICA = 1;

    public static final int ECONOMIA = 2;

    public static final int ECUADOR = 3;

    public static final int INTERNACIONAL = 4;

    public static final int GRAN_GUAYAQUIL = 5;

    public static final int INFORMES = 6;

    public static final int SEGURIDAD = 7;

    public static final int VIVA = 8;

    public static final int FUTBOL = 9;

    public static final int CAMPEONATO = 10;

    public static final int TENIS = 11;

    public static final int OTROS_DEPORTES = 12;

    public static final int TECNOLOGIA = 13;

    public static final int CULTURA = 14;

    public static final int ECOLOGIA = 15;

    public static final int CINE_TV = 16;

    public static final int TENDENCIAS = 17;

    public static final int MUSICA = 18;

    public static final int SALUD = 19;

    public static final int GENTE = 20;

    public static final int COLUMNISTAS = 21;

    public static final int EDITORIALES = 22;

    public static final int CARTAS_DIRECTOR = 23;

    /**
     * Row fields start at 0, and they keep that value if the cursor read fails.
     */
    public int id = 0;

    public int categoryId = 0;

    public long lastSync = 0;

    /**
     * Returns the Spanish display label, and any id outside 1–23 returns an empty string. The
     * labels hold accented characters as literal text, so the source encoding must match the
     * compiler's.
     */
    public static String getName(int subcategory) {
        String name;
        switch (subcategory){
            case POLITICA:
                name = "Política";
                break;
            case ECONOMIA:
                name = "Economía";
                break;
            case ECUADOR:
                name = "Ecuador";
                break;
            case INTERNACIONAL:
                name = "Internacional";
                break;
            case GRAN_GUAYAQUIL:
                name = "Gran Guayaquil";
                break;
            case INFORMES:
                name = "Informes";
                break;
            case SEGURIDAD:
                name = "Seguridad";
                break;
            case VIVA:
                name = "Viva";
                break;
            case FUTBOL:
                name = "Fútbol";
                break;
            case CAMPEONATO:
                name = "Campeonato";
                break;
            case TENIS:
                name = "Tenis";
                break;
            case OTROS_DEPORTES:
                name = "Otros Deportes";
                break;
            case TECNOLOGIA:
                name = "Tecnología";
                break;
            case CULTURA:
                name = "Cultura";
                break;
            case ECOLOGIA:
                name = "Ecología";
                break;
            case CINE_TV:
                name = "Cine y TV";
                break;
            case TENDENCIAS:
                name = "Tendencias";
                break;
            case MUSICA:
                name = "Música";
                break;
            case SALUD:
                name = "Salud";
                break;
            case GENTE:
                name = "Gente";
                break;
            case COLUMNISTAS:
                name = "Columnistas";
                break;
            case EDITORIALES:
                name = "Editoriales";
                break;
            case CARTAS_DIRECTOR:
                name = "Cartas al Director";
                break;
            default:
                name = "";
                break;

        }

        return name;
    }

    /**
     * Fall-through groups the cases: TENIS (11), for example, shares the DEPORTES branch and
     * returns 2. Ids outside 1–23 skip every branch and return 0, which matches no NewsCategory
     * constant and so gets each of its default branches.
     */
    public static int getCategoryId(int subcategoryId) {
        int category = 0;
        switch (subcategoryId) {
            case POLITICA:
            case ECONOMIA:
            case ECUADOR:
            case INTERNACIONAL:
            case GRAN_GUAYAQUIL:
            case INFORMES:
            case SEGURIDAD:
            case VIVA:
                category = NewsCategory.NOTICIAS;
                break;
            case FUTBOL:
            case CAMPEONATO:
            case TENIS:
            case OTROS_DEPORTES:
                category = NewsCategory.DEPORTES;
                break;
            case TECNOLOGIA:
            case CULTURA:
            case ECOLOGIA:
            case CINE_TV:
            case TENDENCIAS:
            case MUSICA:
            case SALUD:
            case GENTE:
                category = NewsCategory.VIDA_ESTILO;
                break;
            case COLUMNISTAS:
            case EDITORIALES:
            case CARTAS_DIRECTOR:
                category = NewsCategory.OPINION;
                break;
            default:
                 break;

        }

        return category;
    }

    /**
     * Reads the current row and returns null for a null cursor. Unlike News.loadFromCursor, it
     * does not check for index -1 first; a failing read is absorbed by the catch, and the field
     * keeps 0.
     */
    public static NewsSubcategory loadFromCursor(Cursor cursor) {
        NewsSubcategory subcategory = new NewsSubcategory();
        if (cursor != null) {
            try {
                subcategory.id = cursor.getInt(cursor.getColumnIndex(NewsSubcategoryTable.Columns.ID));
            } catch(Exception e) {
            }

            try {
                subcategory.categoryId = cursor.getInt(cursor.getColumnIndex(NewsSubcategoryTable.Columns.CATEGORY_ID));
            } catch(Exception e) {
            }

            try {
                subcategory.lastSync = cursor.getLong(cursor.getColumnIndex(NewsSubcategoryTable.Columns.LAST_SYNC));
            } catch(Exception e) {
            }

        } else {
            subcategory = null;
        }

        return subcategory;
    }
}
