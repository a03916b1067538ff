/*
 * Keeps the single SQLite store for cards. Each row holds a card's JSON and its timestamps under
 * an integer id. Creating a card takes two steps: getAvailableCardId returns the largest stored id
 * plus one, and addCard inserts the model under the id set on it. Later reads and updates look
 * rows up by that id. getNextAlarmCard picks the card with the earliest event timestamp. A
 * notification table is created alongside the cards table.
 */
package com.android.cardlibrary.cards.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.cardlibrary.cards.Logger;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DatabaseHelper databaseHelper;
    private Context context;
    public final static int DATABASE_VERSION=1;
    public final static String DATABASE_NAME="card_lib_db";

    /**
     * The first caller's context creates the instance; contexts passed on later calls are ignored.
     */
    public static DatabaseHelper getInstance(Context context)       //method to return DatabaseHelper instance
    {
        if(databaseHelper==null)
        {
            synchronized (DatabaseHelper.class)
            {
                // Checked again under the lock, because two threads can both pass the first check
                // before either one creates the helper.
                if(databaseHelper==null)
                {
                    databaseHelper=new DatabaseHelper(context,DATABASE_NAME,null,DATABASE_VERSION);
                }
            }
        }
        return databaseHelper; //Returns singleton DatabaseHelper
    }

    private DatabaseHelper(Context context,String name,SQLiteDatabase.CursorFactory factory,int version)
    {
        super(context,name,null,version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CreateTableQueries.CREATE_TABLE_CARDS);
        sqLiteDatabase.execSQL(CreateTableQueries.CREATE_TABLE_CARDS_NOTIFICATION);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Re-running the create statements with IF NOT EXISTS leaves existing tables and their
        // columns unchanged.
        onCreate(sqLiteDatabase);
    }

    public int getAvailableCardId()
    {

        int availableId=0;

        SQLiteDatabase db=getWritableDatabase();
        // Example: with stored ids 3 and 7, MAX returns 7 and the method returns 8. The id is only
        // reserved by the later insert, so two callers reading before either inserts get the same
        // id.
        Cursor c=db.query(Tables.TABLE_CARDS,new String[]{"MAX("+TableCards.CARD_ID+")"},null,null,null,null,null);



        try {
            while (c.moveToNext()) {
                int id= c.getInt(c.getColumnIndex("MAX(" + TableCards.CARD_ID + ")"));
                id++;
                availableId=id;
                c.close();
                return availableId;
            }
            c.close();

        }

        finally {
            if(c!=null)
            {
                c.close();
            }
        }

        return availableId;
    }

    //function to add card
    public boolean addCard(BaseCardModel cardModel) {

        long result = -1;
        int cardId = cardModel.getCardId();
        // Both writing here and reading in getCards/getCard use BaseCardModel as the Gson type, so
        // the stored JSON round-trips through that class.
        String cardJsonString = new Gson().toJson(cardModel, BaseCardModel.class);

        ContentValues values = new ContentValues();
        values.put(TableCards.CARD_ID, cardId);
        values.put(TableCards.CARD_MODEL, cardJsonString);
        // Times are epoch milliseconds stored as strings. The event time is now plus the TTL, for
        // example 1,000,000 plus 60,000 gives "1060000", while the later timestamp is stored as
        // given, without adding now.
        values.put(TableCards.CARD_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        values.put(TableCards.CARD_EVENT_TIMESTAMP, String.valueOf(System.currentTimeMillis()+cardModel.getTtlEventTime()));

        Logger.log(" CARD_EVENT_TIMESTAMP " + String.valueOf(System.currentTimeMillis()+cardModel.getTtlEventTime()));

        values.put(TableCards.CARD_EVENT_LATER_TIMESTAMP , String.valueOf(cardModel.getTtrEventTime()));
        values.put(TableCards.CARD_EVENT_STATE , cardModel.getEventState());

        SQLiteDatabase db = getWritableDatabase();
        // SQLiteDatabase.insert returns -1 instead of throwing on failure, for example when the id
        // already exists as primary key.
        result = db.insert(Tables.TABLE_CARDS, null, values);

       return result != -1;
    }

    /**
     * Returns the stored event time of the card, or -1 when no row has this id; the stored string
     * must parse as a long.
     */
    public long getCardEventTime(int cardId ){
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(Tables.TABLE_CARDS,
                    new String[]{TableCards.CARD_EVENT_TIMESTAMP},
                    TableCards.CARD_ID + " = ? ",
                    new String[]{String.valueOf(cardId)},
                    null, null, null);

            while (cursor.moveToNext()) {
                long time = Long.parseLong(cursor.getString(cursor.getColumnIndex(TableCards.CARD_EVENT_TIMESTAMP)));
                cursor.close();
                return time;
            }
            cursor.close();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Returns every card, in whatever order the query yields since none is set, or an empty list.
     */
    public ArrayList<BaseCardModel> getCards() {
        ArrayList<BaseCardModel> data = new ArrayList<>();
        Gson gson = new Gson();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(Tables.TABLE_CARDS, null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                Logger.log(cursor.getString(cursor.getColumnIndex(TableCards.CARD_MODEL)));
                BaseCardModel cardModel = gson.fromJson(cursor.getString(cursor.getColumnIndex(TableCards.CARD_MODEL)), BaseCardModel.class);

                data.add(cardModel);
            }
            cursor.close();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Returns null when no row has this id.
     */
    public BaseCardModel getCard(int cardId ){
        BaseCardModel cardModel = null;
        Gson gson = new Gson();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(Tables.TABLE_CARDS,
                    new String[]{TableCards.CARD_MODEL,TableCards.CARD_EVENT_TIMESTAMP},
                    TableCards.CARD_ID + " = ? ",
                    new String[]{String.valueOf(cardId)},
                    null, null, null);

            while (cursor.moveToNext()) {
                cardModel = gson.fromJson(cursor.getString(cursor.getColumnIndex(TableCards.CARD_MODEL)), BaseCardModel.class);
                cursor.close();
                return cardModel;
            }
            cursor.close();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * On success the returned cursor is already on the row and still open, so the caller has to
     * close it; otherwise it is closed here and null is returned.
     */
    public Cursor getCardRowCursor(int cardId ){
        SQLiteDatabase db = getWritableDatabase();

        Cursor c=db.query(Tables.TABLE_CARDS,null,TableCards.CARD_ID + " =  ? " ,new String[]{String.valueOf(cardId)},null,null,null);

        while (c.moveToNext())
        {
            return c;
        }
        c.close();
        return null;


    }

    /**
     * column and values are paired by index, so values needs at least as many entries as column.
     * Because the id is the primary key, the result is true only when that card existed.
     */
    public boolean updateCard(int cardId , String [] column , String[] values){
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < column.length; i++) {
            contentValues.put(column[i], values[i]);
        }

        int res = getWritableDatabase().update(Tables.TABLE_CARDS, contentValues, TableCards.CARD_ID + " = ? ", new String[]{String.valueOf(cardId)});

        boolean result = false;

        if (res == 1) {
            result = true;
        }

        return result;
    }


    /**
     * True only when exactly one row, the card with this id, was deleted.
     */
    public boolean removeCard(int cardId ){
        boolean result = false;

        SQLiteDatabase database = getWritableDatabase();
        int res = database.delete(Tables.TABLE_CARDS, TableCards.CARD_ID + " = ?", new String[]{String.valueOf(cardId)});

        if (res == 1) {
            result = true;
        }
        return result;
    }

    public BaseCardModel getNextAlarmCard() {
        BaseCardModel cardModel = null;
        Cursor cursor = null;
        int cardId = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // SQLite fills the bare id column from the row that holds the minimum event timestamp,
            // so this selects the card whose event comes first.
            cursor = db.query(Tables.TABLE_CARDS, new String[]{"MIN(" + TableCards.CARD_EVENT_TIMESTAMP + ")", TableCards.CARD_ID}, null, null, null, null, null);

            while (cursor.moveToNext()) {
                cardId = cursor.getInt(cursor.getColumnIndex(TableCards.CARD_ID));
            }
            cursor.close();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // If no row was read, cardId stays -1 and getCard returns null unless a card has that id.
        cardModel = getCard(cardId);

        return cardModel;
    }

    public static final class Tables{
        public static final String TABLE_CARDS ="table_cards";
        public static final String TABLE_CARDS_NOTIFICATION ="table_card_notification";
    }

    public static final class TableCards{
        public static final String CARD_ID= "_id";
        public static final String CARD_TIMESTAMP= "card_timestamp";
        public static final String CARD_EVENT_TIMESTAMP= "card_event_timestamp";
        public static final String CARD_EVENT_LATER_TIMESTAMP= "card_event_later_timestamp";
        public static final String CARD_EVENT_STATE= "card_event_state";
        public static final String CARD_MODEL= "card";
    }

    public static final class CreateTableQueries{
        /**
         * The timestamp columns are declared STRING; the code writes them with String.valueOf and
         * reads them back with Long.parseLong.
         */
        public static final String CREATE_TABLE_CARDS="CREATE TABLE IF NOT EXISTS "+ Tables.TABLE_CARDS +"( "+
                TableCards.CARD_ID + " INTEGER PRIMARY KEY, "+
                TableCards.CARD_MODEL + " TEXT, "+
                TableCards.CARD_TIMESTAMP + " STRING, "+
                TableCards.CARD_EVENT_TIMESTAMP + " STRING," +
                TableCards.CARD_EVENT_LATER_TIMESTAMP + " STRING , "+
                TableCards.CARD_EVENT_STATE + " INTEGER )";

        public static final String CREATE_TABLE_CARDS_NOTIFICATION="CREATE TABLE IF NOT EXISTS "+ Tables.TABLE_CARDS_NOTIFICATION +"( "+
                TableCardsNotification.CARD_ID + " INTEGER PRIMARY KEY, "+
                TableCardsNotification.NOTIF_ID + " TEXT  )";

    }

    public static final class TableCardsNotification
    {
        public static final String CARD_ID= "_id";
        public static final String NOTIF_ID= "notif_id";

    }

    public static final class CardEvent
    {
        public static final int DISMISS = 0;
        public static final int SHOW = 1;
    }

}
