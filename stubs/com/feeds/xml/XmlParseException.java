/*
 * Stand-in for the outside com.feeds.xml library, which no registry serves: only what this app
 * calls, written from its callers.
 */
package com.feeds.xml;

/**
 * The document is not well-formed XML.
 */
public class XmlParseException extends Exception
{
        public XmlParseException(String message, Throwable cause)
        {
                super(message, cause);
        }
}
