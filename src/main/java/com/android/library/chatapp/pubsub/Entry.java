/*
 * Parses one entry element with an XmlPullParser into a plain holder of title, summary, link,
 * image and date strings. readEntry walks the entry's children and passes each known one to
 * readText or readLink and any other one to skip. Each helper must leave the parser on that
 * child's END_TAG, so that the loop's next END_TAG is the entry's own. Fields whose element never
 * appears stay null.
 */
package com.android.library.chatapp.pubsub;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Entry {

    private String title;
    private String summary;
    private String link;
    private String img;
    private String date;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getLink() {
        return link;
    }

    public String getImg() {
        return img;
    }

    public String getDate() {
        return date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setDate(String date) {
        this.date = date;
    }


    public static Entry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "entry");
        Entry entry = new Entry();
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and other non-start events between children, such as whitespace, are passed
            // over.
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if (name.equals("title")) {
                entry.setTitle(readText(parser));
            } else if (name.equals("summary")) {
                entry.setSummary(readText(parser));
            } else if (name.equals("link")) {
                entry.setLink(readLink(parser));
            } else if (name.equals("img")) {
                entry.setImg(readText(parser));
            } else if (name.equals("date")) {
                entry.setDate(readText(parser));
            } else {
                skip(parser);
            }
        }
        return entry;
    }


    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            // Strips at most one single quote at each end, so 'News' becomes News. An element with
            // no text, such as an empty title, yields an empty string and leaves the parser on its
            // END_TAG.
            result = parser.getText().replaceAll("^\'|\'$", "");
            // Moves to the element's END_TAG so the caller's loop resumes after it.
            parser.nextTag();
        }
        return result;
    }

    private static String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
        String link = "";
        // Starts by looking for the link tag
        parser.require(XmlPullParser.START_TAG, null, "link");
        String tag = parser.getName();
        String relType = parser.getAttributeValue(null, "rel");
        if (tag.equals("link")) {
            // Only rel="alternate" links keep their href; any other link returns an empty string.
            if ("alternate".equals(relType)) {
                link = parser.getAttributeValue(null, "href").replaceAll("^\'|\'$", "");
            }
        }
        // The link element must be empty: nextTag followed by require throws if it holds text or
        // children.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "link");
        return link;
    }

    // Skips tags the parser isn't interested in. Uses depth to handle nested tags. i.e.,
    // if the next tag after a START_TAG isn't a matching END_TAG, it keeps going until it
    // finds the matching END_TAG (as indicated by the value of "depth" being 0).
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Example: for <x><a/></x>, depth starts at 1, <a> raises it to 2, </a> drops it to 1, and
        // </x> drops it to 0, which stops the loop on x's END_TAG.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    @Override
    public String toString() {
        return "Entry{" +
                "title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", link='" + link + '\'' +
                ", img='" + img + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
