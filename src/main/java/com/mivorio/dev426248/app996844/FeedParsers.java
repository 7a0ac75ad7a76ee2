package com.mivorio.dev426248.app996844;

import com.feeds.xml.handlers.ElementHandler;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The element handlers that read RSS, Atom and RDF feeds into a FeedUpdateSession.
 */
public class FeedParsers
{
        private static final String ATOM = "{http://www.w3.org/2005/Atom}";
        private static final String RSS1 = "{http://purl.org/rss/1.0/}";
        private static final String CONTENT = "{http://purl.org/rss/1.0/modules/content/}encoded";
        private static final String DC_DATE = "{http://purl.org/dc/elements/1.1/}date";
        private static final String MEDIA = "{http://search.yahoo.com/mrss/}";

        /**
         * A feed format: its channel and item elements (null where it has none), the prefix of its
         * own element names, and the handlers of its item fields.
         */
        public abstract static class Format
        {
                final String channel;
                final String item;
                final String prefix;

                Format(String channel, String item, String prefix)
                {
                        this.channel = channel;
                        this.item = item;
                        this.prefix = prefix;
                }

                /**
                 * The item's title, link, description, date and, with full, its content.
                 */
                void addItemHandlers(List<ElementHandler> handlers, boolean full)
                {
                        handlers.add(new FieldHandler("title", item, prefix + "title"));
                        handlers.add(new FieldHandler("link", item, prefix + "link"));
                        handlers.add(new FieldHandler("description", item, prefix + "description"));
                        handlers.add(new FieldHandler("pubdate", item, DC_DATE));
                        if (full)
                        {
                                handlers.add(new FieldHandler("content", item, CONTENT));
                        }
                }
        }

        /**
         * RSS 2.0. With media support, an image enclosure is the item's media link.
         */
        public static class RssFormat extends Format
        {
                private final boolean mediaSupport;

                public RssFormat(boolean mediaSupport)
                {
                        super("channel", "item", "");
                        this.mediaSupport = mediaSupport;
                }

                @Override
                void addItemHandlers(List<ElementHandler> handlers, boolean full)
                {
                        super.addItemHandlers(handlers, full);
                        handlers.add(new FieldHandler("pubdate", item, "pubDate"));
                        if (mediaSupport)
                        {
                                handlers.add(new ImageAttributeHandler("media_link", "url", item, "enclosure"));
                        }
                }
        }

        /**
         * Atom 1.0: entries with summary, content, published or updated date, and links whose rel
         * tells the page (alternate, or none) from an image enclosure.
         */
        public static class AtomFormat extends Format
        {
                public AtomFormat()
                {
                        super(ATOM + "feed", ATOM + "entry", ATOM);
                }

                @Override
                void addItemHandlers(List<ElementHandler> handlers, boolean full)
                {
                        handlers.add(new FieldHandler("title", item, ATOM + "title"));
                        handlers.add(new FieldHandler("pubdate", item, ATOM + "published"));
                        handlers.add(new FieldHandler("pubdate", item, ATOM + "updated"));
                        handlers.add(new AtomLinkHandler(item));
                        if (full)
                        {
                                handlers.add(new FieldHandler("summary", item, ATOM + "summary"));
                                handlers.add(new FieldHandler("content", item, ATOM + "content"));
                        }
                }
        }

        /**
         * RSS 1.0 (RDF): the channel element, which holds no items.
         */
        public static class RdfChannelFormat extends Format
        {
                public RdfChannelFormat()
                {
                        super(RSS1 + "channel", null, RSS1);
                }
        }

        /**
         * RSS 1.0 (RDF): the items, which stand beside the channel element.
         */
        public static class RdfItemFormat extends Format
        {
                public RdfItemFormat()
                {
                        super(null, RSS1 + "item", RSS1);
                }
        }

        /**
         * Adds the handlers of one format. With mediaSupport, Media RSS content and thumbnails
         * give the item's media link and thumb. Full parsing also reads the channel's title and
         * the items' longer text; the simple parsing of a FLICKR_ACTIVITY feed leaves both out.
         */
        public void addHandlers(List<ElementHandler> handlers, Format format, boolean mediaSupport, boolean full)
        {
                if (full && format.channel != null)
                {
                        handlers.add(new ChannelTitleHandler(format.channel, format.prefix + "title"));
                }
                if (format.item != null)
                {
                        handlers.add(new ItemHandler(format.item));
                        format.addItemHandlers(handlers, full);
                        if (mediaSupport)
                        {
                                handlers.add(new ImageAttributeHandler("media_link", "url", MEDIA + "content"));
                                handlers.add(new ImageAttributeHandler("thumb", "url", MEDIA + "thumbnail"));
                        }
                }
        }

        static final class ItemHandler extends ElementHandler<FeedUpdateSession>
        {
                ItemHandler(String item)
                {
                        super(item);
                }

                @Override
                public void start(FeedUpdateSession session, XmlPullParser parser)
                {
                        session.startItem();
                }

                @Override
                public void end(FeedUpdateSession session, String text)
                {
                        session.endItem();
                }
        }

        static final class ChannelTitleHandler extends ElementHandler<FeedUpdateSession>
        {
                ChannelTitleHandler(String... path)
                {
                        super(path);
                }

                @Override
                public void end(FeedUpdateSession session, String text)
                {
                        session.setChannelTitle(text);
                }
        }

        /**
         * Stores the element's text in a column of the current item.
         */
        static final class FieldHandler extends ElementHandler<FeedUpdateSession>
        {
                private final String column;

                FieldHandler(String column, String... path)
                {
                        super(path);
                        this.column = column;
                }

                @Override
                public void end(FeedUpdateSession session, String text)
                {
                        session.setItemValue(column, text);
                }
        }

        /**
         * Stores an attribute in a column of the current item, unless the element's type or
         * medium names something other than an image.
         */
        static final class ImageAttributeHandler extends ElementHandler<FeedUpdateSession>
        {
                private final String column;
                private final String attribute;

                ImageAttributeHandler(String column, String attribute, String... path)
                {
                        super(path);
                        this.column = column;
                        this.attribute = attribute;
                }

                @Override
                public void start(FeedUpdateSession session, XmlPullParser parser)
                {
                        String type = parser.getAttributeValue(null, "type");
                        String medium = parser.getAttributeValue(null, "medium");
                        String value = parser.getAttributeValue(null, attribute);
                        if (value != null && (type == null || type.startsWith("image/")) && (medium == null || medium.equals("image")))
                        {
                                session.setItemValue(column, value);
                        }
                }
        }

        static final class AtomLinkHandler extends ElementHandler<FeedUpdateSession>
        {
                AtomLinkHandler(String item)
                {
                        super(item, ATOM + "link");
                }

                @Override
                public void start(FeedUpdateSession session, XmlPullParser parser)
                {
                        String rel = parser.getAttributeValue(null, "rel");
                        String type = parser.getAttributeValue(null, "type");
                        String href = parser.getAttributeValue(null, "href");
                        if (rel == null || rel.equals("alternate"))
                        {
                                session.setItemValue("link", href);
                        }
                        else if (rel.equals("enclosure") && type != null && type.startsWith("image/"))
                        {
                                session.setItemValue("media_link", href);
                        }
                }
        }
}
