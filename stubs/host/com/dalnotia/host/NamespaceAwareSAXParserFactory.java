package com.dalnotia.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Part of the host, not of the app. Android's SAX parser reports local names, and the app's
 * parsers match on them; the JDK's does so only when namespace-aware. Named by the system property
 * javax.xml.parsers.SAXParserFactory in the test and start commands, this factory hands out the
 * JDK's parser, always namespace-aware.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

    private final SAXParserFactory mFactory = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        mFactory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        mFactory.setValidating(isValidating());
        return mFactory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        mFactory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return mFactory.getFeature(name);
    }
}
