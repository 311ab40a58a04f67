/*
 * Escapes and unescapes the five predefined XML entities, and pulls the text of a named element
 * out of raw XML by plain string search, with no parser. pullTextFromNode finds the first opening
 * tag whose name matches exactly, takes the text up to the next closing-tag marker and decodes it.
 */
package com.dalnotia.golfshotlibrary.utility;

import java.util.Arrays;

public class XmlUtility 
{
    public static String encode(String text) 
    {
        int count = text.length();

        char[] ci = text.toCharArray();
        // The longest replacements (&apos; and &quot;) take 6 chars, so count * 6 always fits.
        // Example: "a'b" becomes 8 chars.
        char[] co = new char[count * 6];
    
        int j = 0;
    
        // Each of the five special characters becomes its entity, and every other character is
        // copied. An empty input gives an empty string.
        for (int i = 0; i < count; i++)
        {
            switch (ci[i]) 
            {
                case '&':
                    co[j++] = '&';
                    co[j++] = 'a';
                    co[j++] = 'm';
                    co[j++] = 'p';
                    co[j++] = ';';
                    break;
                case '<':
                    co[j++] = '&';
                    co[j++] = 'l';
                    co[j++] = 't';
                    co[j++] = ';';
                    break;
                case '>':
                    co[j++] = '&';
                    co[j++] = 'g';
                    co[j++] = 't';
                    co[j++] = ';';
                    break;
                case '\'':
                    co[j++] = '&';
                    co[j++] = 'a';
                    co[j++] = 'p';
                    co[j++] = 'o';
                    co[j++] = 's';
                    co[j++] = ';';
                    break;
                case '\"':
                    co[j++] = '&';
                    co[j++] = 'q';
                    co[j++] = 'u';
                    co[j++] = 'o';
                    co[j++] = 't';
                    co[j++] = ';';
                    break;
                default:
                    co[j++] = ci[i];
                }
            }

            return new String(co, 0, j);
    }

    public static String decode(String xmlText) 
    {
        int count = xmlText.length();

        // Padded with five NULs, so an entity cut short at the end reads as an unknown one.
        char[] ci = Arrays.copyOf(xmlText.toCharArray(), count + 5);
        // Each entity shrinks to one character, so the output never outgrows the input.
        char[] co = new char[count];
    
        int j = 0;
    
        for (int i = 0; i < count; i++)
        {
            switch (ci[i]) 
            {
                case '&':
                    // an unrecognised entity drops the '&'
                    if(ci[i + 1] == 'l' && ci[i + 2] == 't' && ci[i + 3] == ';') 
                    {
                        co[j++] = '<';
                        i += 3;
                    }
                    else if(ci[i + 1] == 'g' && ci[i + 2] == 't' && ci[i + 3] == ';') 
                    {
                        co[j++] = '>';
                        i += 3;
                    }
                    else if(ci[i + 1] == 'a' && ci[i + 2] == 'm' && ci[i + 3] == 'p' && ci[i + 4] == ';') 
                    {
                        co[j++] = '&';
                        i += 4;
                    }
                    else if(ci[i + 1] == 'a' && ci[i + 2] == 'p' && ci[i + 3] == 'o' && ci[i + 4] == 's' && ci[i + 5] == ';') 
                    {
                        co[j++] = '\'';
                        i += 5;
                    }
                    else if(ci[i + 1] == 'q' && ci[i + 2] == 'u' && ci[i + 3] == 'o' && ci[i + 4] == 't' && ci[i + 5] == ';') 
                    {
                        co[j++] = '\"';
                        i += 5;
                    }
                break;
                    
                default:
                    co[j++] = ci[i];
            }
        }
    
        return new String(co, 0, j);
    }

    public static String pullTextFromNode(String xml, String nodeName, int startingIndex) 
    {
        // Matching is on the raw prefix, so "<string" also hits "<strings"; the character after
        // the name decides which it is.
        String nodeNamePart = "<" + nodeName;
        int xmlLength = xml.length();

        int nodeIndex = xml.indexOf(nodeNamePart, startingIndex);
        if (nodeIndex != -1) 
        {
            int nodeNamePartLength = nodeNamePart.length();
            // A match at the very end of the input, with no character after the name, yields null.
            if ((nodeIndex + nodeNamePartLength) < xmlLength) 
            {
                // Example: in "<strings><string>Hi</string>", the hit at 0 is followed by 's', so
                // the search resumes at the '>' at 8. The hit at 9 is followed by '>', the tag
                // ends at 16 and "</" is at 19, so "Hi" is returned.
                char ch = xml.charAt(nodeIndex + nodeNamePartLength);
                int tagEnd = xml.indexOf(">", nodeIndex);
                // An exact match needs whitespace or '>' after the name, so attributes are allowed
                // and skipped over.
                if (Character.isSpace(ch) || ch == '>')
                {
                    if (tagEnd > nodeIndex) 
                    {
                        if (xml.charAt(tagEnd - 1) == '/') 
                        {
                            // A self-closing element such as "<string/>" has no text and gives
                            // null.
                            return null;
                        } 
                        else 
                        {
                            // Text runs to the first "</" after the tag, so for nested elements it
                            // includes the inner markup. An empty element gives "".
                            int closeIndex = xml.indexOf("</", tagEnd);
                            if (closeIndex > tagEnd) 
                            {
                                return XmlUtility.decode(xml.substring(tagEnd + 1, closeIndex));
                            }
                        }
                    }
                } 
                else 
                {
                    // the match is a longer tag name; keep searching after it
                    return XmlUtility.pullTextFromNode(xml, nodeName, tagEnd);
                }
            }
        }
        return null;
    }

    public static String pullTextFromNode(String xml, String nodeName) 
    {
        // Searches from the start of the text, so the first matching element wins.
        return pullTextFromNode(xml, nodeName, 0);
    }
}
