/*
 * Stand-in for the outside com.feeds.xml library, which no registry serves: only what this app
 * calls, written from its callers. It hands the parsing on to Android's XmlPullParser.
 */
package com.feeds.xml;

import com.feeds.xml.handlers.ElementHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Streams a document through the handlers whose paths match each element, namespace aware.
 * Setting running to false stops a parse at the next event.
 */
public class FeedParser<T>
{
        public volatile boolean running = true;
        private final ElementHandler<T>[] handlers;

        public FeedParser(ElementHandler<T>[] handlers)
        {
                this.handlers = handlers;
        }

        public void parse(InputStream in, T target) throws IOException, XmlParseException
        {
                List<String> open = new ArrayList<>();
                List<StringBuilder> texts = new ArrayList<>();
                List<List<ElementHandler<T>>> matched = new ArrayList<>();
                try
                {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        XmlPullParser parser = factory.newPullParser();
                        parser.setInput(in, null);
                        for (int event = parser.getEventType(); running && event != XmlPullParser.END_DOCUMENT; event = parser.next())
                        {
                                if (event == XmlPullParser.START_TAG)
                                {
                                        String namespace = parser.getNamespace();
                                        open.add(namespace.isEmpty() ? parser.getName() : "{" + namespace + "}" + parser.getName());
                                        texts.add(new StringBuilder());
                                        List<ElementHandler<T>> found = new ArrayList<>();
                                        for (ElementHandler<T> handler : handlers)
                                        {
                                                if (handler.matches(open))
                                                {
                                                        found.add(handler);
                                                        handler.start(target, parser);
                                                }
                                        }
                                        matched.add(found);
                                }
                                else if (event == XmlPullParser.TEXT && !texts.isEmpty())
                                {
                                        texts.get(texts.size() - 1).append(parser.getText());
                                }
                                else if (event == XmlPullParser.END_TAG)
                                {
                                        int last = open.size() - 1;
                                        String text = texts.remove(last).toString().trim();
                                        for (ElementHandler<T> handler : matched.remove(last))
                                        {
                                                handler.end(target, text);
                                        }
                                        open.remove(last);
                                }
                        }
                }
                catch (XmlPullParserException e)
                {
                        throw new XmlParseException(e.getMessage(), e);
                }
        }
}
