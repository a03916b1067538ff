/*
 * Gives one process-wide entry point that starts the chat service for a user and later undoes that
 * on logout. init stores the credentials in both preference stores and then starts the service.
 * logout stops the service first. Then, in one database transaction, it detaches contacts and
 * conversations from the account, deletes the account row and drops the stored credentials.
 */
package com.android.library.chatlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.library.chatapp.utils.ChatAppPrefUtils;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chatlib.util.ChatLibPrefUtils;

import java.lang.ref.WeakReference;

public class CommunicationManager {

    public static final String TAG = "CommunicationLib";
    /**
     * Created on the first getInstance call. The context given then is kept for the rest of the
     * process, and contexts passed later are ignored.
     */
    private static CommunicationManager mInsatance = null;

    /**
     * Held weakly, so this manager does not keep the context alive, and get() returns null once
     * the context has been collected.
     */
    private WeakReference<Context> context;

    private CommunicationManager() {

    }

    public static CommunicationManager getInstance(Context context) {
        if (mInsatance != null)
            return mInsatance;
        else {
            mInsatance = new CommunicationManager(context);
            return mInsatance;
        }
    }

    private CommunicationManager(Context context){
        this.context = new WeakReference<Context>(context);
    }

    public void init(String username, String password) {
        // If either value is null the call does nothing, including not starting the service.
        if(username != null && password != null) {
            ChatAppPrefUtils.getInstance(context.get()).saveUsername(username);
            ChatAppPrefUtils.getInstance(context.get()).saveUserpassword(password);
            ChatLibPrefUtils.getInstance(context.get()).saveImName(username);
            // connect is true and updateContacts is false, so no contact push is forced beyond the
            // first-run rule in the service.
            CommunicationService.startMe(context.get().getApplicationContext(), true, false);
        }
    }

    public void logout() throws Exception{
        String username = ChatAppPrefUtils.getInstance(context.get()).getUsername();
        // Without a stored username there is nothing to log out, and nothing is done.
        if(username != null && username.length() > 0)
        {
            // The service is stopped before the rows it uses are changed.
            CommunicationService.stopMe(context.get());

            //null out references to this account
            SQLiteDatabase db = ChatHistoryDatabase.getInstance(context.get()).getWritableDatabase();

            try{
                db.beginTransaction();
                SQLiteDatabase contactsDb = ChatHistoryDatabase.getInstance(context.get()).getWritableDatabase();
                // A failure in this contacts update is caught on its own so the remaining logout
                // steps still run.
                try {
                    ContentValues values = new ContentValues();
                    values.putNull("account_uuid");
                    // account_uuid is matched against the username.
                    contactsDb.update("contacts", values, "account_uuid =? ", new String[]{username});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ChatHistoryDatabase.clearConversationAccount(context.get(), username);
                boolean success = ChatHistoryDatabase.getInstance(context.get()).getWritableDatabase()
                        .delete("accounts", "username =? ", new String[]{username}) > 0;
                Log.d(TAG, "logout: account deleted:" + success);

                // These preference removals are outside the database transaction, so they stay
                // even if the transaction is rolled back.
                ChatAppPrefUtils.getInstance(context.get()).removeUsername();
                ChatAppPrefUtils.getInstance(context.get()).removePassword();

                // Only reached when every earlier step finished without throwing. Otherwise
                // endTransaction rolls back the database changes.
                db.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally{
                db.endTransaction();
            }
        }
    }
}
