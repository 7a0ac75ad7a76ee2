/*
 * Stand-in for the outside com.feeds.xml library, which no registry serves: only what this app
 * calls, written from its callers. FeedParser hands the parsing on to Android's XmlPullParser.
 */
package com.feeds.xml.handlers;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Handles one kind of element, named by its path: the element's name last, the names of the
 * elements around it before it. A name is "{namespace}local", or "local" without a namespace. The
 * path matches the end of the open elements, so ("item", "title") is the title of an item.
 */
public abstract class ElementHandler<T>
{
        private final String[] path;

        protected ElementHandler(String... path)
        {
                this.path = path;
        }

        public boolean matches(List<String> openElements)
        {
                int offset = openElements.size() - path.length;
                if (offset < 0)
                {
                        return false;
                }
                for (int i = 0; i < path.length; i++)
                {
                        if (!path[i].equals(openElements.get(offset + i)))
                        {
                                return false;
                        }
                }
                return true;
        }

        /**
         * At the start tag; the parser stands on it, so its attributes can be read.
         */
        public void start(T target, XmlPullParser parser)
        {
        }

        /**
         * At the end tag, with the element's own text, trimmed.
         */
        public void end(T target, String text)
        {
        }
}
