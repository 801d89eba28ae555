/*
 * Parses a background-music category from XML. Category.parse reads the category's own tags and
 * hands each bgaudio element to BgAudio.parse. That method fills one audio entry and returns on
 * its closing tag, leaving the outer loop to go on with the next sibling. Both loops match names
 * without case and stop at the end tag named by the tag argument or at the end of the document.
 * The constructor creates the audio list up front so that parse can append to it, and isEmpty
 * reports a category with no audio entries.
 */
package com.iflytek.http.protocol.querybackgroundmusics;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Category implements Serializable
{
    private static final long serialVersionUID = -4865715533872755805L;
    
    /**
     * Still filled from the id tag by parse, and mTitle likewise from title.
     */
    @Deprecated
    public String mId;
    
    @Deprecated
    public String mTitle;
    
    public String mTypeId;
    
    public String mTypeName;
    
    public List<BgAudio> mBgMusicList;
    
    public static class BgAudio implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        public String mName;
        
        public String mAudioUrl;
        
        /**
         * parse never sets this, so it stays false unless a caller changes it.
         */
        public boolean mNeedResample = false;

        public String mAudioUrl2;

        /**
         * Reads only the name, audiourl and audiourl2 tags, and a repeated tag overwrites the
         * earlier text. If the document ends before the bgaudio end tag, the partly filled entry
         * is returned.
         */
        public static final BgAudio parse(XmlPullParser parser, String tag) throws XmlPullParserException, IOException
        {
            BgAudio audio = new BgAudio();

            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT)
            {
                String name = parser.getName();
                if (name != null)
                {
                    switch (type)
                    {
                        case XmlPullParser.START_TAG:
                            if ("name".equalsIgnoreCase(name))
                            {
                                if (audio != null)
                                {
                                    audio.mName = XmlTagUtils.readTagText(parser, name);
                                }
                            }
                            else if ("audiourl".equalsIgnoreCase(name))
                            {
                                if (audio != null)
                                {
                                    audio.mAudioUrl = XmlTagUtils.readTagText(parser, name);
                                }
                            }
                            else if ("audiourl2".equalsIgnoreCase(name))
                            {
                                if (audio != null)
                                {
                                    audio.mAudioUrl2 = XmlTagUtils.readTagText(parser, name);
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            if (tag.equalsIgnoreCase(name))
                            {
                                return audio;
                            }
                            break;
                    }
                }

                type = parser.next();
            }
            
            return audio;
        }
    }
    
    public Category()
    {
        mBgMusicList = new ArrayList<Category.BgAudio>();
    }

    /**
     * The parser should be on the category's start tag or inside it. Because the end is found by
     * name only, a nested element whose name equals tag would end the category early.
     */
    public static final Category parse(XmlPullParser parser, String tag) throws XmlPullParserException, IOException
    {
        Category category = new Category();

        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT)
        {
            String name = parser.getName();
            if (name != null)
            {
                switch (type)
                {
                    case XmlPullParser.START_TAG:
                        if ("id".equalsIgnoreCase(name))
                        {
                            category.mId = XmlTagUtils.readTagText(parser, name);
                        }
                        else if ("title".equalsIgnoreCase(name))
                        {
                            category.mTitle = XmlTagUtils.readTagText(parser, name);
                        }
                        else if ("typeid".equalsIgnoreCase(name))
                        {
                            category.mTypeId = XmlTagUtils.readTagText(parser, name);
                        }
                        else if ("typename".equalsIgnoreCase(name))
                        {
                            category.mTypeName = XmlTagUtils.readTagText(parser, name);
                        }
                        else if ("bgaudio".equalsIgnoreCase(name))
                        {
                            // BgAudio.parse returns with the parser on the bgaudio end tag, so its
                            // name and audiourl children never reach this loop. A bgaudio with no
                            // children still adds an entry whose fields are null.
                            category.mBgMusicList.add(BgAudio.parse(parser, name));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // End tags of children such as typeid or bgaudio do not match tag and are
                        // passed over.
                        if (tag.equalsIgnoreCase(name))
                        {
                            return category;
                        }
                        break;
                }
            }

            type = parser.next();
        }
        
        return category;
    }
    
    /**
     * The list is null only if a caller replaced it, since the constructor always creates it.
     */
    public boolean isEmpty()
    {
        return mBgMusicList == null || mBgMusicList.isEmpty();
    }
}
