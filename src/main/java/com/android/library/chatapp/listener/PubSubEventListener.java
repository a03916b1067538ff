/*
 * Receives pubsub publish events and, for each published payload item, queues a ChatLibWorker task
 * that parses the item's serialized XML into an Entry. handlePublishedItems only queues work, and
 * parsing happens on the worker thread. The context is held weakly and is looked up as each task
 * is built.
 */
package com.android.library.chatapp.listener;

import android.content.Context;
import android.util.Xml;

import br.com.goncalves.pugnotification.notification.Builder;

import com.android.apps.config.util.CLog;
import com.android.library.chatapp.pubsub.Entry;
import com.android.library.chatapp.utils.ChatLibWorker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.List;

import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PubSubEventListener implements ItemEventListener {

    private static final String TAG = "PubSubEventListener";
    WeakReference<Context> contextWeakReference;

    public PubSubEventListener(Context context){
        this.contextWeakReference = new WeakReference<Context>(context);
    }

    @Override
    public void handlePublishedItems(ItemPublishEvent itemPublishEvent) {
        CLog.info(TAG, "handlePublishedItems: ");
        if (itemPublishEvent!=null){
            if (itemPublishEvent.getItems().size()>0){
                // Each item is cast to PayloadItem, and its payload is re-serialized with toXML so
                // the task works on a plain string. The context from the weak reference may be
                // null if it has been collected.
                for (PayloadItem payloadItem: (List<PayloadItem>) itemPublishEvent.getItems()){
                    ChatLibWorker.getInstance().runOnWorkerThread(new EntryParseTask(contextWeakReference.get(),payloadItem.getId(), String.valueOf(payloadItem.getPayload().toXML())));
                }
            }
        }
    }
    private static final class EntryParseTask implements Runnable {

        Builder notificationBuilder = null;
        String payloadXml;
        Context context;
        String itemId;

        /**
         * Keeps a strong reference to the context for as long as the task lives.
         */
        public EntryParseTask (Context context,String itemId,String payloadXml){
            this.payloadXml = payloadXml;
            this.context = context;
            this.itemId = itemId;
        }

        @Override
        public final void run() {
            String payloadEntryElement = this.payloadXml;
            XmlPullParser retrievedBuddyPullParser = Xml.newPullParser();
            try {
                // The text is encoded with the platform default charset; the null encoding passed
                // to setInput leaves detection to the parser.
                ByteArrayInputStream  stream = new ByteArrayInputStream(payloadEntryElement.getBytes(Charset.defaultCharset()));
                retrievedBuddyPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                retrievedBuddyPullParser.setInput(stream, null);
                // Skips leading whitespace so the parser sits on the root start tag before
                // readEntry reads from it.
                retrievedBuddyPullParser.nextTag();
                Entry.readEntry(retrievedBuddyPullParser);


            } catch (XmlPullParserException e) {
                // Malformed XML or read errors are printed, and that item is skipped.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
