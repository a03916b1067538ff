/*
 * Loads five JSON catalogs (parsers, fonts, brands, action parsers and date-time formats) into
 * static lists and id-keyed static maps, and caches both in the "parserInfo" SharedPreferences
 * file. initJsons picks the path. On first setup, storeJsonsInPrefs reads each JSON from internal
 * storage, falling back to the bundled asset of the same name, writes the lists, builds and writes
 * the maps, and then sets the setup flag. Later runs rebuild every static from prefs alone through
 * getJsonsFromPrefs. Each update*Map method refreshes one catalog the same way, and each
 * set*MappingInPrefs method builds its map from the static list, so that list must be assigned
 * first.
 */
package com.android.cardlibrary.cards;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.cardlibrary.cards.jsonwrappers.ActionParserJsonWrapper;
import com.android.cardlibrary.cards.jsonwrappers.BrandJsonWrapper;
import com.android.cardlibrary.cards.jsonwrappers.DateTimeFormatsJsonWrapper;
import com.android.cardlibrary.cards.jsonwrappers.FontJsonWrapper;
import com.android.cardlibrary.cards.jsonwrappers.ParserJsonWrapper;
import com.android.cardlibrary.cards.models.ActionParser;
import com.android.cardlibrary.cards.models.Brand;
import com.android.cardlibrary.cards.models.DateTimeFormat;
import com.android.cardlibrary.cards.models.Font;
import com.android.cardlibrary.cards.models.Parser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class CardJsonUtil {

    /**
     * Process-wide lists shared by all callers; each stays null until initJsons or its update*Map
     * method assigns it, and each set*InPrefs method serializes whatever its list holds at call
     * time.
     */
    public static ArrayList<Parser> parsers = null;
    public static ArrayList<Font> fonts = null;
    public static ArrayList<Brand> brands = null;
    public static ArrayList<ActionParser> actionParsers = null;
    public static ArrayList<DateTimeFormat> dateTimeFormats = null;

    /**
     * Names in the single prefs file: the first constant is the file name, and the rest are entry
     * keys; the IS_PARSER_ALREADY_SETUP entry decides which branch initJsons takes.
     */
    public static class ParserSharedPrefsUtil {
        public static final String PARSER_SHARED_PREFS_FILE = "parserInfo";
        public static final String IS_PARSER_ALREADY_SETUP = "isParserAlreadySetup";
        public static final String BRANDS_INFO_MAP = "brands_info_map";
        public static final String SENDER_PARSER_MAP = "sender_parser_map";
        public static final String ACTION_PARSER_MAP = "action_parser_map";
        public static final String FONT_INFO_MAP = "font_info_map";
        public static final String PARSERS = "parsers";
        public static final String FONTS = "fonts";
        public static final String BRANDS = "brands";
        public static final String ACTION_PARSERS = "action_parsers";
        public static final String DATE_TIME_FORMATS = "date_time_formats";
        public static final String DATE_TIME_FORMATS_MAP = "date_time_formats_map";
    }

    /**
     * Lookup maps derived from the lists above: brands by getBId, upper-cased sender to parser,
     * action parsers by getAid, formats by getId and fonts by getFid; each is null until built or
     * loaded.
     */
    public static HashMap<String, Brand> brandInfoMap;
    public static HashMap<String, Parser> senderParserMap;
    public static HashMap<String, ActionParser> actionParserMap;
    public static HashMap<String, DateTimeFormat> dateTimeFormatsMap;
    public static HashMap<String, Font> fontInfoMap;


    /**
     * Each update*Map method re-reads its JSON, stores the list, then rebuilds and stores the map;
     * the list must be assigned and stored before mapping because the mapping step iterates the
     * static list, not the prefs.
     */
    public static void updateBrandsMap(Context appContext) {
        Logger.log("updating brands ");
        brands = getBrands(appContext);
        setBrandsInPrefs(appContext);
        setBrandMappingInPrefs(appContext);
    }

    public static void updateFontsMap(Context appContext) {
        Logger.log("updating fonts ");
        fonts = getFonts(appContext);
        setFontsInPrefs(appContext);
        setFontMappingInPrefs(appContext);
    }

    public static void updateParsersMap(Context appContext) {
        Logger.log("updating parsers ");
        parsers = getParsers(appContext);
        setParsersInPrefs(appContext);
        setSenderParserMappingInPrefs(appContext);
    }

    public static void updateActionParsersMap(Context appContext) {
        Logger.log("updating action parsers ");
        actionParsers = getActionParsers(appContext);
        setActionParsersInPrefs(appContext);
        setActionParserMappingInPrefs(appContext);
    }

    public static void updateDateTimeFormatsMap (Context appContext) {
        Logger.log("updating date time formats ");
        dateTimeFormats = getDateTimeFormats(appContext);
        setDateTimeFormatsInPrefs(appContext);
        setDateTimeMappingInPrefs(appContext);
    }

    /**
     * Once the flag is set, only prefs are read here, so newer JSON files in internal storage take
     * effect only through the update*Map methods.
     */
    public static void initJsons(Context appContext) {

        if (isParserAlreadySetup(appContext)) {
            getJsonsFromPrefs(appContext);
        } else
            storeJsonsInPrefs(appContext);
    }

    /**
     * Missing file or key yields false, so a fresh install goes down the storeJsonsInPrefs path.
     */
    private static boolean isParserAlreadySetup(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences(ParserSharedPrefsUtil.PARSER_SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        return parserPrefs.getBoolean(ParserSharedPrefsUtil.IS_PARSER_ALREADY_SETUP, false);
    }

    public static void setParserAlreadySetup(Context appContext, boolean val) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences(ParserSharedPrefsUtil.PARSER_SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        // apply writes in the background; storeJsonsInPrefs calls this last, after every entry has
        // been committed, so the flag is set only when all entries were written.
        parserPrefs.edit().putBoolean(ParserSharedPrefsUtil.IS_PARSER_ALREADY_SETUP, val).apply();
    }

    /**
     * Reads filesDir/fileRelativePath, or the asset at the same relative path when that file is
     * absent, and returns its lines joined with no separator. For example, a file holding "{" then
     * "\"a\":1" then "}" yields {"a":1}. A read error partway through returns whatever was read
     * before it.
     */
    public static String getJsonFromFile(Context appContext, String fileRelativePath) {

        StringBuilder stringBuilder = new StringBuilder();

        File filesDir = appContext.getFilesDir();
        Logger.log("filepath " + fileRelativePath + " dir " + filesDir);
        File file = new File(filesDir, fileRelativePath);
        Logger.log(file.getAbsolutePath());
        InputStream inputStream = null;
        Logger.log("reading json from internal storage");
        try {
            // Internal storage is tried first, so downloaded or copied files take priority over
            // the bundled asset.
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // fall back to the bundled asset
            try {
                inputStream = appContext.getAssets().open(fileRelativePath);
            } catch (IOException e1) {
            }
        }

        Logger.log(" json " + inputStream);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));

            // read the whole file line by line
            String mLine;
            try {
                // readLine drops the line terminators, which JSON does not need between tokens.
                while ((mLine = reader.readLine()) != null) {
                    stringBuilder.append(mLine);
                }
            } catch (IOException e) {
                //log the exception
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
        } finally {
            // Both the stream and the reader are closed, and errors on close are ignored, so the
            // collected text is still returned.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return stringBuilder.toString();
    }

    public static ArrayList<Font> getFonts(Context appContext) {
        String fontJson = getJsonFromFile(appContext, "fonts.json");
        // Gson maps the whole document onto the wrapper, and the list is returned in the order it
        // appears in the file.
        FontJsonWrapper fontWrapper = new Gson().fromJson(fontJson, FontJsonWrapper.class);
        fontWrapper.getFver();
        ArrayList<Font> fonts = fontWrapper.getFonts();
        return fonts;
    }


    public static ArrayList<Brand> getBrands(Context appContext) {
        String brandJson = getJsonFromFile(appContext, "brands.json");
        BrandJsonWrapper brandWrapper = new Gson().fromJson(brandJson, BrandJsonWrapper.class);
        brandWrapper.getBver();
        ArrayList<Brand> brands = brandWrapper.getBrands();
        return brands;
    }

    public static ArrayList<Parser> getParsers(Context appContext) {
        String parserJson = getJsonFromFile(appContext, "parsers.json");
        ParserJsonWrapper parserWrapper = new Gson().fromJson(parserJson, ParserJsonWrapper.class);
        // The parser list comes from the wrapper's getParser, the action list from getData and the
        // formats from getDate_time_formats; each key must match the field names of its wrapper.
        return parserWrapper.getParser();
    }

    public static ArrayList<ActionParser> getActionParsers(Context appContext) {
        String actionParserJson = getJsonFromFile(appContext, "action_parsers.json");
        ActionParserJsonWrapper actionParserWrapper = new Gson().fromJson(actionParserJson, ActionParserJsonWrapper.class);
        return actionParserWrapper.getData();
    }

    public static ArrayList<DateTimeFormat> getDateTimeFormats(Context appContext) {
        String dateTimeFormatJson = getJsonFromFile(appContext, "date_time_formats.json");
        DateTimeFormatsJsonWrapper dateTimeFormatsJsonWrapper = new Gson().fromJson(dateTimeFormatJson, DateTimeFormatsJsonWrapper.class);
        return dateTimeFormatsJsonWrapper.getDate_time_formats();
    }

    public static ArrayList<Font> getFontsFromPrefs(Context context) {
        // "parserInfo" is the same file as PARSER_SHARED_PREFS_FILE. When the entry is missing,
        // getString returns null, and Gson returns null for null input, so the caller gets null
        // rather than an empty list.
        SharedPreferences parserPrefs = context.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        String fontJson = parserPrefs.getString(ParserSharedPrefsUtil.FONTS, null);
        // The anonymous TypeToken subclass keeps the element type, so Gson builds Font objects
        // instead of generic maps.
        Type type = new TypeToken<ArrayList<Font>>() {
        }.getType();
        ArrayList<Font> fonts = new Gson().fromJson(fontJson, type);
        return fonts;
    }


    public static ArrayList<Brand> getBrandsFromPrefs(Context context) {
        SharedPreferences parserPrefs = context.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        String brandJson = parserPrefs.getString(ParserSharedPrefsUtil.BRANDS, null);
        Type type = new TypeToken<ArrayList<Brand>>() {
        }.getType();
        ArrayList<Brand> brands = new Gson().fromJson(brandJson, type);
        return brands;

    }

    public static ArrayList<Parser> getParsersFromPrefs(Context context) {
        SharedPreferences parserPrefs = context.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        String parserJson = parserPrefs.getString(ParserSharedPrefsUtil.PARSERS, null);
        Type type = new TypeToken<ArrayList<Parser>>() {
        }.getType();
        ArrayList<Parser> parsers = new Gson().fromJson(parserJson, type);
        return parsers;
    }

    public static ArrayList<ActionParser> getActionParsersFromPrefs(Context context) {
        SharedPreferences parserPrefs = context.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        String actionParserJson = parserPrefs.getString(ParserSharedPrefsUtil.ACTION_PARSERS, null);
        Type type = new TypeToken<ArrayList<ActionParser>>() {
        }.getType();
        ArrayList<ActionParser> actionParsers = new Gson().fromJson(actionParserJson, type);
        return actionParsers;
    }

    public static ArrayList<DateTimeFormat> getDateTimeFormatsFromPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        String dateTimeFormatsJson = parserPrefs.getString(ParserSharedPrefsUtil.DATE_TIME_FORMATS, null);
        Type type = new TypeToken<ArrayList<DateTimeFormat>>() {
        }.getType();
        ArrayList<DateTimeFormat> dateTimeFormats = new Gson().fromJson(dateTimeFormatsJson, type);
        return dateTimeFormats;
    }

    public static void setFontsInPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        // commit writes synchronously before returning. The current static fonts list is what gets
        // serialized, so it must be assigned first.
        parserPrefs.edit().putString(ParserSharedPrefsUtil.FONTS, new Gson().toJson(fonts)).commit();
    }

    public static void setBrandsInPrefs(Context appContext){
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        parserPrefs.edit().putString(ParserSharedPrefsUtil.BRANDS, new Gson().toJson(brands)).commit();
    }

    public static void setParsersInPrefs(Context appContext){
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        parserPrefs.edit().putString(ParserSharedPrefsUtil.PARSERS, new Gson().toJson(parsers)).commit();
    }

    private static void setActionParsersInPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        parserPrefs.edit().putString(ParserSharedPrefsUtil.ACTION_PARSERS, new Gson().toJson(actionParsers)).commit();
    }

    private static void setDateTimeFormatsInPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        parserPrefs.edit().putString(ParserSharedPrefsUtil.DATE_TIME_FORMATS, new Gson().toJson(dateTimeFormats)).commit();
    }

    /**
     * Order matters here: all five lists are read, then stored, then the maps are built from the
     * static lists, and the setup flag is set last. If the process dies before that final step,
     * the flag stays false and the next initJsons repeats the whole setup.
     */
    public static void storeJsonsInPrefs(Context appContext) {
        parsers = getParsers(appContext);
        fonts = getFonts(appContext);
        brands = getBrands(appContext);
        actionParsers = getActionParsers(appContext);
        dateTimeFormats = getDateTimeFormats(appContext);

        setFontsInPrefs(appContext);
        setBrandsInPrefs(appContext);
        setParsersInPrefs(appContext);
        setActionParsersInPrefs(appContext);
        setDateTimeFormatsInPrefs(appContext);


        setBrandMappingInPrefs(appContext);
        setFontMappingInPrefs(appContext);
        setSenderParserMappingInPrefs(appContext);
        setActionParserMappingInPrefs(appContext);
        setDateTimeMappingInPrefs(appContext);

        setParserAlreadySetup(appContext, true);
    }

    private static void setDateTimeMappingInPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = parserPrefs.edit();
        // A fresh map replaces the static each time. Ids are keys, so with a duplicate id the
        // later format wins; for two formats with id "d1", the second one is stored.
        dateTimeFormatsMap = new HashMap<>();
        for (DateTimeFormat dateTimeFormat : dateTimeFormats) {
            dateTimeFormatsMap.put(dateTimeFormat.getId(), dateTimeFormat);
        }
        // The Editor was obtained before the loop, but nothing is written until this putString and
        // commit.
        editor.putString(ParserSharedPrefsUtil.DATE_TIME_FORMATS_MAP, new Gson().toJson(dateTimeFormatsMap)).commit();
    }

    private static void setActionParserMappingInPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = parserPrefs.edit();
        actionParserMap = new HashMap<>();
        for (ActionParser actionParser : actionParsers) {
            actionParserMap.put(actionParser.getAid(), actionParser);
        }
        editor.putString(ParserSharedPrefsUtil.ACTION_PARSER_MAP, new Gson().toJson(actionParserMap)).commit();
    }

    /**
     * One parser can list several senders, and each sender becomes its own key, upper-cased so
     * that lookups can ignore case. For example, parser A with senders "ab" and "Cd" gives the
     * keys AB and CD, both pointing to A. If a later parser B also lists "cd", then CD points to
     * B.
     */
    private static void setSenderParserMappingInPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = parserPrefs.edit();
        senderParserMap = new HashMap<>();
        for (Parser parser : parsers) {
            for (String sender : parser.getSenders()) {
                senderParserMap.put(sender.toUpperCase(), parser);
            }
        }
        editor.putString(ParserSharedPrefsUtil.SENDER_PARSER_MAP, new Gson().toJson(senderParserMap)).commit();
    }

    private static void setBrandMappingInPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = parserPrefs.edit();
        // Keyed by getBId; the whole map is serialized as one JSON object under BRANDS_INFO_MAP.
        brandInfoMap = new HashMap<>();
        for (Brand brand : brands) {
            brandInfoMap.put(brand.getBId(), brand);
        }
        editor.putString(ParserSharedPrefsUtil.BRANDS_INFO_MAP, new Gson().toJson(brandInfoMap)).commit();
    }

    private static void setFontMappingInPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = parserPrefs.edit();
        fontInfoMap = new HashMap<>();
        for (Font font : fonts) {
            fontInfoMap.put(font.getFid(), font);
        }
        editor.putString(ParserSharedPrefsUtil.FONT_INFO_MAP, new Gson().toJson(fontInfoMap)).commit();
    }

    /**
     * Reads only prefs, with no file access. Lists and maps are deserialized separately, so a map
     * value and the matching list entry are distinct objects, and changing one does not change the
     * other.
     */
    public static void getJsonsFromPrefs(Context appContext) {
        fonts = getFontsFromPrefs(appContext);
        brands = getBrandsFromPrefs(appContext);
        parsers = getParsersFromPrefs(appContext);
        actionParsers = getActionParsersFromPrefs(appContext);
        dateTimeFormats = getDateTimeFormatsFromPrefs(appContext);

        brandInfoMap = getBrandInfoMapFromPrefs(appContext);
        fontInfoMap = getFontInfoMapFromPrefs(appContext);
        senderParserMap = getSenderParserMapFromPrefs(appContext);
        actionParserMap = getActionParserMapFromPrefs(appContext);
        dateTimeFormatsMap = getDateTimeFormatsMapFromPrefs(appContext);

    }

    /**
     * Reverses the matching set*MappingInPrefs step. A missing entry yields a null map, and the
     * keys come back exactly as they were stored, including the upper-cased sender keys.
     */
    private static HashMap<String, DateTimeFormat> getDateTimeFormatsMapFromPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        String dateTimeFormatsMapJson = parserPrefs.getString(ParserSharedPrefsUtil.DATE_TIME_FORMATS_MAP, null);
        Type type = new TypeToken<HashMap<String, DateTimeFormat>>() {
        }.getType();
        HashMap<String, DateTimeFormat> dateTimeFormatsMap = new Gson().fromJson(dateTimeFormatsMapJson, type);
        return dateTimeFormatsMap;
    }

    private static HashMap<String, ActionParser> getActionParserMapFromPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        String actionParserJson = parserPrefs.getString(ParserSharedPrefsUtil.ACTION_PARSER_MAP, null);
        Type type = new TypeToken<HashMap<String, ActionParser>>() {
        }.getType();
        HashMap<String, ActionParser> actionParserMap = new Gson().fromJson(actionParserJson, type);
        return actionParserMap;
    }

    private static HashMap<String, Parser> getSenderParserMapFromPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        String senderParserJson = parserPrefs.getString(ParserSharedPrefsUtil.SENDER_PARSER_MAP, null);
        Type type = new TypeToken<HashMap<String, Parser>>() {
        }.getType();
        HashMap<String, Parser> senderParserMap = new Gson().fromJson(senderParserJson, type);
        return senderParserMap;
    }

    private static HashMap<String, Brand> getBrandInfoMapFromPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        String brandInfoJson = parserPrefs.getString(ParserSharedPrefsUtil.BRANDS_INFO_MAP, null);
        Type type = new TypeToken<HashMap<String, Brand>>() {
        }.getType();
        HashMap<String, Brand> brandInfoMap = new Gson().fromJson(brandInfoJson, type);
        return brandInfoMap;
    }

    private static HashMap<String, Font> getFontInfoMapFromPrefs(Context appContext) {
        SharedPreferences parserPrefs = appContext.getSharedPreferences("parserInfo", Context.MODE_PRIVATE);
        String fontInfoJson = parserPrefs.getString(ParserSharedPrefsUtil.FONT_INFO_MAP, null);
        Type type = new TypeToken<HashMap<String, Font>>() {
        }.getType();
        HashMap<String, Font> fontInfoMap = new Gson().fromJson(fontInfoJson, type);
        return fontInfoMap;
    }
}
