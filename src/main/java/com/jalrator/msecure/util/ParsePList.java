/*
 * Reads an XML property list through a pull parser into public fields and lists: global values,
 * types with their fields, records, groups, icons and deleted-item lists. _PlistXMLParse is a
 * state machine in which arrayListMode names the section being read. A <key> tag arms
 * startPairFlag, and the next non-key start tag goes, with that key, to the section's handler,
 * which fills the bean under construction or switches mode when the value is an array. A closing
 * </dict> commits that bean to its list, and a closing </array> returns to the enclosing mode.
 * _PlistXMLParseForCrib reads only the globals that come before the first section array.
 */
package com.jalrator.msecure.util;

import android.util.Log;

import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.data.DeletedGroupsBean;
import com.jalrator.msecure.data.DeletedRecordBean;
import com.jalrator.msecure.data.DeletedTypeBean;
import com.jalrator.msecure.data.FieldsBean;
import com.jalrator.msecure.data.GroupsBean;
import com.jalrator.msecure.data.RecordBean;
import com.jalrator.msecure.data.RecordFieldBean;
import com.jalrator.msecure.data.TypeBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One instance holds both the parse state (mode, beans under construction, scratch lists) and the
 * results. Nothing here resets the result lists, so a second parse on the same instance appends to
 * what the first one produced. Two parses running on one instance at once would share
 * arrayListMode and the beans under construction.
 */
public class ParsePList {

    /**
     * Values for arrayListMode. PREAMBLE covers everything outside the root dict, GLOBAL_VARS
     * covers the root dict's key/value pairs, and each later value covers one section array or
     * nested array. These values are switch labels, so each must stay distinct.
     */
    private final int PREAMBLE = 0;
    private final int GLOBAL_VARS = 1;
    private final int TYPE_LIST = 2;
    private final int TYPE_FIELDS = 3;
    private final int RECORDS_LIST = 4;
    private final int RECORD_VALUES = 5;

    /**
     * A record's fields array whose entries are dicts holding ID and val, rather than bare
     * strings. It is entered directly for isSync parses, or from RECORD_VALUES when a dict entry
     * appears.
     */
    private final int RECORD_VALUES_SYNC = 6;

    /**
     * Sections whose entries are dicts carrying only an ID integer and a modDate string.
     */
    private final int DELETED_RECORDS = 7;
    private final int DELETED_TYPES = 8;
    private final int GROUPS_LIST = 9;
    private final int DELETED_GROUPS = 10;
    /**
     * Set by a handler on unreadable text, a bad integer or a nested array. _PlistXMLParse returns
     * false when the next event arrives in this mode; _PlistXMLParseForCrib reaches its default
     * branch and also returns false.
     */
    private final int ERROR = 11;

    /**
     * Every start tag inside a record's attachments array has its text appended to
     * recordBean.attachments.
     */
    private final int ATTACHMENTS = 12;

    /**
     * String entries here are collected into iconsArrayList and deletedIconsArrayList; no bean is
     * built.
     */
    private final int ICONS_LIST = 13;
    private final int DELETED_ICONS_LIST = 14;

    /**
     * Gate the extra Log.d output; both also require Constants.DEBUG. DEBUG_PARSER_TEXT
     * additionally logs the raw text of the current event.
     */
    private final boolean DEBUG_PARSER = false;
    private final boolean DEBUG_PARSER_TEXT = false;

    /**
     * Current section. Both parse methods set it to PREAMBLE before reading, so this initial value
     * is never consulted by them; the handlers move it between sections.
     */
    private int arrayListMode = GLOBAL_VARS;

    /**
     * version is set only from an integer under key "version" and stays 0 if that key is absent.
     * The four strings stay empty when their keys are absent.
     */
    public int version = 0;
    public String heuristic = "";
    public String hint = "";
    public String platform = "";
    public String modDateTime = "";

    /**
     * Committed groups, in document order. groupsBean is the entry being filled; it is added and
     * replaced when its </dict> arrives.
     */
    public ArrayList<GroupsBean> groupsArrayList = new ArrayList<GroupsBean>();
    private GroupsBean groupsBean = new GroupsBean();

    /**
     * typeBean is the type being filled. typeFieldsArrayList gathers its field beans until the
     * fields array closes, when the list is handed to typeBean.fields.
     */
    public ArrayList<TypeBean> typeArrayList = new ArrayList<TypeBean>();
    private TypeBean typeBean = new TypeBean();
    private ArrayList<FieldsBean> typeFieldsArrayList = new ArrayList<FieldsBean>();
    private FieldsBean typeFieldsBean = new FieldsBean();

    /**
     * recordBean is the record being filled. stringArrayList gathers its field values until the
     * fields array closes and they move into recordBean.values.
     */
    public ArrayList<RecordBean> recordsArrayList = new ArrayList<RecordBean>();
    private RecordBean recordBean = new RecordBean();
    private ArrayList<String> stringArrayList = new ArrayList<String>();
    /**
     * Despite being public, this is scratch for the current record's field dicts in sync form; it
     * is handed to recordBean.fields and replaced at each fields array close. After a parse it
     * holds only entries from an array that never closed.
     */
    public ArrayList<RecordFieldBean> recordFieldsArrayList = new ArrayList<RecordFieldBean>();
    private RecordFieldBean recordFieldBean = new RecordFieldBean();

    /**
     * Deleted records and deleted types, each with the bean currently being filled, committed on
     * </dict> like the other sections.
     */
    public ArrayList<DeletedRecordBean> deletedRecordArrayList = new ArrayList<DeletedRecordBean>();
    private DeletedRecordBean deletedRecordBean = new DeletedRecordBean();

    public ArrayList<DeletedTypeBean> deletedTypeArrayList = new ArrayList<DeletedTypeBean>();
    private DeletedTypeBean deletedTypeBean = new DeletedTypeBean();

    /**
     * Deleted groups and the two icon string lists. Icon strings are added directly by their
     * handlers, without an intermediate bean.
     */
    public ArrayList<DeletedGroupsBean> deletedGroupsArrayList = new ArrayList<DeletedGroupsBean>();
    public ArrayList<String> iconsArrayList = new ArrayList<String>();
    public ArrayList<String> deletedIconsArrayList = new ArrayList<String>();
    private DeletedGroupsBean deletedGroupsBean = new DeletedGroupsBean();

    /**
     * Numbers unnamed fields within one type. It is reset to 0 when a type's fields array opens,
     * so numbering restarts at 1 for each type.
     */
    private int FieldCounter = 0;
    /**
     * Joined to the counter with a space to name a field whose name string is empty.
     */
    private String FieldPrefix = "Field";

    /**
     * Every piece of state has a field initialiser, so construction needs no further work.
     */
    public ParsePList() {
    }

    /**
     * Opens the file and runs the full parse. A missing file returns false instead of throwing.
     * Parse and read errors from the parser propagate to the caller, and the finally block closes
     * the stream in both cases.
     */
    public boolean PlistXMLParse(File XMLFile, boolean isSync) throws IOException, XmlPullParserException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(XMLFile);
        } catch (FileNotFoundException e) {
            // Returning before the try/finally is possible because no stream was opened.
            return false;
        }
        try {
            return _PlistXMLParse(inputStream, isSync);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Encodes the string as UTF-8 bytes and runs the full parse over them. An unsupported-encoding
     * IOException cannot arise for UTF-8, because every Java platform must support it.
     */
    public boolean PlistXMLParse(String XMLString, boolean isSync) throws IOException, XmlPullParserException {
        InputStream inputStream = null;
        inputStream =
                new ByteArrayInputStream(XMLString.getBytes("UTF-8"));
        return _PlistXMLParse(inputStream, isSync);
    }

    /**
     * Encodes the string as UTF-8 and reads only the globals, as _PlistXMLParseForCrib does.
     */
    public boolean PlistXMLParseForCrib(String XMLString, boolean isSync) throws IOException, XmlPullParserException {
        InputStream inputStream = null;
        inputStream =
                new ByteArrayInputStream(XMLString.getBytes("UTF-8"));
        return _PlistXMLParseForCrib(inputStream, isSync);
    }

    /**
     * inputStream stays null when the FileInputStream constructor throws. That is why the finally
     * block checks for null before closing.
     */
    public boolean PlistXMLParseForCrib(File XMLFile, boolean isSync) throws IOException, XmlPullParserException {
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(XMLFile);
            return _PlistXMLParseForCrib(inputStream, isSync);
        }
        catch (FileNotFoundException e){
            return false;
        }
        finally {
            if (inputStream != null) inputStream.close();
        }
    }




    /**
     * Reads only the preamble and the scalar globals, then returns true as soon as
     * parseGlobalStartTag switches into any section mode. It also returns true at </plist> or at
     * the end of the document, and false if a global value could not be read. For example, with
     * version, hint and then a typesList array, version and hint are set, every list stays empty,
     * and the result is true.
     */
    public boolean _PlistXMLParseForCrib(InputStream inputStream, boolean isSync) throws IOException, XmlPullParserException {

        XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
        XmlPullParser parser = parserCreator.newPullParser();
        // A null encoding asks the parser to work out the encoding from the stream itself.
        parser.setInput(inputStream, null);

        // Before any next() call this is START_DOCUMENT, which PREAMBLE passes over through its
        // default branch.
        int parserEvent = parser.getEventType();
        arrayListMode = PREAMBLE;
        boolean startPairFlag = false;
        String key = "";
        String tag = "";

        // Each pass handles the current event under the current mode and then advances. When a
        // handler has already called nextText, the parser sits on that element's end tag, so the
        // advance steps past it.
        while (parserEvent != XmlPullParser.END_DOCUMENT) {
            switch (arrayListMode) {
                case PREAMBLE:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            // Only the first dict, the root, moves into GLOBAL_VARS; the plist
                            // start tag and other tags are passed over.
                            if (tag.compareTo("dict") == 0) {
                                arrayListMode = GLOBAL_VARS;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            // A stray </dict> is ignored here, and </plist> ends the read
                            // successfully.
                            if (tag.compareTo("dict") == 0) {
                            } else if (tag.compareTo("plist") == 0) {
                                return true;
                            } else {
                            }
                            break;

                        default:
                            break;
                    }
                    break;
                case GLOBAL_VARS:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();

                            if (tag.compareTo("key") == 0) {
                                // nextText leaves the parser on </key>, so that end tag never
                                // reaches the END_TAG branch.
                                key = parser.nextText();
                                // A non-empty key arms the flag so that the next non-key start tag
                                // is taken as its value; an empty key does not arm it.
                                if (!key.equals("")) startPairFlag = true;
                                break;
                            }
                            if (startPairFlag) {
                                // The handler may consume the value's text, enter a section mode
                                // (which ends this method on the next pass), or report failure.
                                // Clearing the flag makes later unkeyed tags be ignored until a
                                // new key arrives.
                                if (!parseGlobalStartTag(key, tag, parser)) arrayListMode = ERROR;
                                startPairFlag = false;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            // Because dict values do not change the mode, this also fires for a
                            // dict nested as a global value, not only for the root dict.
                            if (tag.compareTo("dict") == 0) {
                                arrayListMode = PREAMBLE;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Entering any section means every global before it has been read, so the method
                // stops with true without reading the section.
                case TYPE_LIST:
                case TYPE_FIELDS:
                case RECORDS_LIST:
                case RECORD_VALUES:
                case RECORD_VALUES_SYNC:
                case DELETED_RECORDS:
                case DELETED_TYPES:
                case GROUPS_LIST:
                case DELETED_GROUPS:
                case ATTACHMENTS:
                case DELETED_ICONS_LIST:
                case ICONS_LIST:
                    return true;
                default:
                    // Only ERROR lands here, so a failed global value yields false.
                    return false;
            }
            parserEvent = parser.next();
        }
        // A stream that ends without </plist> still counts as success.
        return true;
    }

    /**
     * Full parse. isSync decides whether records' fields arrays are read as bare strings or as
     * ID/val dicts. It returns true at </plist> or the end of the document, and false once a
     * handler has set ERROR. Exceptions from next() or from a key's nextText propagate. Whatever
     * was committed before a failure stays in the public lists.
     */
    public boolean _PlistXMLParse(InputStream inputStream, boolean isSync) throws IOException, XmlPullParserException {

        XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
        XmlPullParser parser = parserCreator.newPullParser();
        parser.setInput(inputStream, null);

        int parserEvent = parser.getEventType();
        // Only the mode is reset; the result lists keep anything from an earlier call on this
        // instance.
        arrayListMode = PREAMBLE;
        boolean startPairFlag = false;
        String key = "";
        String tag = "";

        while (parserEvent != XmlPullParser.END_DOCUMENT) {

            switch (arrayListMode) {
                case PREAMBLE:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("dict") == 0) {
                                arrayListMode = GLOBAL_VARS;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("dict") == 0) {
                            } else if (tag.compareTo("plist") == 0) {
                                // Returning here means nothing after </plist> is read.
                                return true;
                            } else {
                                if (DEBUG_PARSER) {
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->PREAMBULE: unexpected tag");
                                    if (DEBUG_PARSER_TEXT) if (Constants.DEBUG)
                                        Log.d("mSecure1", parser.getText());
                                }
                            }
                            break;

                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->PREAMBULE: unexpected parserEvent");
                                if (DEBUG_PARSER_TEXT)
                                    if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                            }
                            break;
                    }
                    break;
                case GLOBAL_VARS:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("key") == 0) {
                                key = parser.nextText();
                                if (!key.equals("")) startPairFlag = true;
                                break;
                            }
                            if (startPairFlag) {
                                // In this mode an array value with a recognised key switches into
                                // its section. String, integer and other values only set or skip a
                                // global.
                                if (!parseGlobalStartTag(key, tag, parser)) arrayListMode = ERROR;
                                else if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->GLOBAL_VARS: " + key);
                                startPairFlag = false;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            // Closing the root dict returns to PREAMBLE, where </plist> ends the
                            // parse.
                            if (tag.compareTo("dict") == 0) {
                                arrayListMode = PREAMBLE;
                            }
                            break;
                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->GLOBAL_VARS: unexpected parserEvent");
                                if (DEBUG_PARSER_TEXT)
                                    if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                            }
                            break;
                    }
                    break;
                // Each type is a dict. Its opening <dict> tag arrives with startPairFlag cleared,
                // so it is ignored, and the keys inside fill typeBean.
                case TYPE_LIST:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("key") == 0) {
                                key = parser.nextText();
                                if (!key.equals("")) startPairFlag = true;
                                break;
                            }
                            if (startPairFlag) {
                                if (!parseTypeListStartTag(key, tag, parser)) arrayListMode = ERROR;
                                else if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->TYPE_LIST: " + key);
                                startPairFlag = false;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();

                            // The nested fields array's </array> is consumed in TYPE_FIELDS, so an
                            // </array> seen in this mode closes the whole types list.
                            if (tag.compareTo("array") == 0) {
                                arrayListMode = GLOBAL_VARS;
                            } else if (tag.compareTo("dict") == 0) {
                                // A type's fields array closes inside its dict, so typeBean.fields
                                // is already assigned by the time the type is committed here.
                                typeArrayList.add(typeBean);
                                typeBean = new TypeBean();
                                if (DEBUG_PARSER) if (Constants.DEBUG) Log.d("mSecure1", "ParsePList->parser->TYPE_LIST: add typeBean");
                            }
                            break;
                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->TYPE_LIST: unexpected parserEvent");
                                if (DEBUG_PARSER_TEXT)
                                    if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                            }
                            break;
                    }
                    break;
                // Each dict in a type's fields array becomes one FieldsBean; its keys are handled
                // by parseTypeFieldsStartTag.
                case TYPE_FIELDS:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("key") == 0) {
                                key = parser.nextText();
                                if (!key.equals("")) startPairFlag = true;
                                break;
                            }
                            if (startPairFlag) {
                                if (!parseTypeFieldsStartTag(key, tag, parser)) arrayListMode = ERROR;
                                else if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->TYPE_FIELDS: " + key);
                                startPairFlag = false;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            // Hands the collected fields to the current type and starts a new
                            // list, so the next type does not share this one.
                            if (tag.compareTo("array") == 0) {
                                arrayListMode = TYPE_LIST;
                                typeBean.fields = typeFieldsArrayList;
                                typeFieldsArrayList = new ArrayList<FieldsBean>();
                            } else if (tag.compareTo("dict") == 0) {
                                // One field dict is complete: commit it and start a fresh bean, so
                                // values do not carry over to the next field.
                                typeFieldsArrayList.add(typeFieldsBean);
                                typeFieldsBean = new FieldsBean();
                                if (DEBUG_PARSER) if (Constants.DEBUG) Log.d("mSecure1", "ParsePList->parser->TYPE_FIELDS: add typeFieldsBean");
                            } else {
                                if (DEBUG_PARSER) {
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->TYPE_FIELDS: unexpected end tag");
                                    if (DEBUG_PARSER_TEXT)
                                        if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                                }
                            }
                            break;
                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->TYPE_FIELDS: unexpected parserEvent");
                                if (DEBUG_PARSER_TEXT)
                                    if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                            }
                            break;
                    }
                    break;
                // Each record is a dict. Its keys fill recordBean, and its fields and attachments
                // arrays switch into their own modes until they close.
                case RECORDS_LIST:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("key") == 0) {
                                key = parser.nextText();
                                if (!key.equals("")) startPairFlag = true;
                                break;
                            }
                            if (startPairFlag) {
                                // isSync is forwarded so that a fields array selects
                                // RECORD_VALUES_SYNC when true and RECORD_VALUES when false.
                                if (!parseRecordsListStartTag(key, tag, parser, isSync))
                                    arrayListMode = ERROR;
                                else if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->RECORD_LIST: " + key);
                                startPairFlag = false;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            // Inner fields and attachments arrays end in their own modes, so an
                            // </array> seen here closes the records list.
                            if (tag.compareTo("array") == 0) {
                                arrayListMode = GLOBAL_VARS;
                            } else if (tag.compareTo("dict") == 0) {
                                // Commits the record with whatever its keys and inner arrays set.
                                // For example, a dict holding ID 7 and a fields array of two
                                // strings adds one RecordBean whose values list has 2 entries.
                                recordsArrayList.add(recordBean);
                                recordBean = new RecordBean();
                                if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->RECORD_LIST: add recordBean");
                            } else {
                                if (DEBUG_PARSER) {
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->RECORD_LIST: unexpected end tag");
                                    if (DEBUG_PARSER_TEXT)
                                        if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                                }
                            }
                            break;
                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->RECORD_LIST: unexpected parserEvent");
                            }
                            if (DEBUG_PARSER_TEXT) if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                            break;
                    }
                    break;
                // Entries in this mode are bare <string> elements, and no key is needed before
                // them.
                case RECORD_VALUES:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            // A dict entry means the fields are in ID/val form even when isSync is
                            // false, so reading moves to RECORD_VALUES_SYNC. Strings gathered
                            // before the switch stay in stringArrayList and end up ahead of the
                            // sync values.
                            if (tag.compareTo("dict") == 0) {
                                arrayListMode = RECORD_VALUES_SYNC;
                            } else if (tag.compareTo("string") == 0) {
                                // nextText consumes </string>. An empty element still adds an
                                // empty string, so each string element adds exactly one value.
                                String stringValue = parser.nextText();

                                if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->RECORDS_VALUES: add stringValue");

                                stringArrayList.add(stringValue);
                            } else {
                                if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->RECORDS_VALUES: unexpected start tag = " + tag);
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("array") == 0) {
                                // Moves the collected values to the record and starts a new list
                                // for the next record.
                                arrayListMode = RECORDS_LIST;
                                recordBean.values = stringArrayList;
                                stringArrayList = new ArrayList<String>();
                                if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->RECORDS_VALUES: add stringList");
                            } else if (tag.compareTo("dict") == 0) {
                            } else {
                                if (DEBUG_PARSER) {
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->RECORDS_VALUES: unexpected end tag");
                                    if (DEBUG_PARSER_TEXT)
                                        if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                                }
                            }
                            break;
                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->RECORDS_VALUES: unexpected parserEvent");
                                if (DEBUG_PARSER_TEXT)
                                    if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                            }
                            break;
                    }
                    break;
                // Each entry is a dict whose ID and val keys fill recordFieldBean. Each val is
                // also appended to stringArrayList, so values and fields grow together.
                case RECORD_VALUES_SYNC:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("key") == 0) {
                                key = parser.nextText();
                                if (!key.equals("")) startPairFlag = true;
                                break;
                            }
                            if (startPairFlag) {
                                // The handler writes to recordFieldBean and, for the key val, also
                                // to stringArrayList.
                                if (!parseRecordFieldsStartTag(key, tag, parser))
                                    arrayListMode = ERROR;
                                else if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->TYPE_FIELDS: " + key);
                                startPairFlag = false;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            // Hands both lists to the record. For example, two dicts with ID 1 val
                            // "a" and ID 2 val "b" give two RecordFieldBean entries in fields and
                            // ["a","b"] in values.
                            if (tag.compareTo("array") == 0) {
                                arrayListMode = RECORDS_LIST;
                                recordBean.values = stringArrayList;
                                stringArrayList = new ArrayList<String>();
                                recordBean.fields = recordFieldsArrayList;
                                recordFieldsArrayList = new ArrayList<RecordFieldBean>();
                                if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->RECORDS_VALUES_SYNC: add recordFieldArrayList");
                            } else if (tag.compareTo("dict") == 0) {
                                // One field dict is complete: commit it and start a fresh bean for
                                // the next field.
                                recordFieldsArrayList.add(recordFieldBean);
                                recordFieldBean = new RecordFieldBean();
                                if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->RECORDS_VALUES_SYNC: add recordFieldBean");
                            } else {
                                if (DEBUG_PARSER) {
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->RECORDS_VALUES_SYNC: unexpected end tag");
                                    if (DEBUG_PARSER_TEXT)
                                        if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                                }
                            }
                            break;
                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->RECORDS_VALUES_SYNC: unexpected parserEvent");
                                if (DEBUG_PARSER_TEXT)
                                    if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                            }
                            break;
                    }
                    break;
                // Each deleted-record dict carries an ID and a modDate, and is committed on its
                // </dict>.
                case DELETED_RECORDS:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("key") == 0) {
                                key = parser.nextText();
                                if (!key.equals("")) startPairFlag = true;
                                break;
                            }
                            if (startPairFlag) {
                                if (!parseDeletedRecordsStartTag(key, tag, parser))
                                    arrayListMode = ERROR;
                                else if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->DELETED_RECORDS: " + key);
                                startPairFlag = false;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("array") == 0) {
                                arrayListMode = GLOBAL_VARS;
                            } else if (tag.compareTo("dict") == 0) {
                                deletedRecordArrayList.add(deletedRecordBean);
                                deletedRecordBean = new DeletedRecordBean();
                                if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->DELETED_RECORDS: add deletedRecordArrayList");
                            } else {
                                if (DEBUG_PARSER) {
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->DELETED_RECORDS: unexpected end tag");
                                    if (DEBUG_PARSER_TEXT)
                                        if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                                }
                            }
                            break;
                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->DELETED_RECORDS: unexpected parserEvent");
                                if (DEBUG_PARSER_TEXT)
                                    if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                            }
                            break;
                    }
                    break;
                // Deleted-type dicts follow the same pattern: ID and modDate, committed on
                // </dict>.
                case DELETED_TYPES:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("key") == 0) {
                                key = parser.nextText();
                                if (!key.equals("")) startPairFlag = true;
                                break;
                            }
                            if (startPairFlag) {
                                if (!parseDeletedTypesStartTag(key, tag, parser))
                                    arrayListMode = ERROR;
                                else if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->DELETED_TYPES: " + key);
                                startPairFlag = false;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("array") == 0) {
                                arrayListMode = GLOBAL_VARS;
                            } else if (tag.compareTo("dict") == 0) {
                                deletedTypeArrayList.add(deletedTypeBean);
                                deletedTypeBean = new DeletedTypeBean();
                                if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->DELETED_TYPES: add deletedTypeArrayList");
                            } else {
                                if (DEBUG_PARSER) {
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->DELETED_TYPES: unexpected end tag");
                                    if (DEBUG_PARSER_TEXT)
                                        if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                                }
                            }
                            break;
                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->DELETED_TYPES: unexpected parserEvent");
                                if (DEBUG_PARSER_TEXT)
                                    if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                            }
                            break;
                    }
                    break;
                // Each group dict fills groupsBean through parseGroupsListStartTag and is
                // committed on </dict>.
                case GROUPS_LIST:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("key") == 0) {
                                key = parser.nextText();
                                if (!key.equals("")) startPairFlag = true;
                                break;
                            }
                            if (startPairFlag) {
                                if (!parseGroupsListStartTag(key, tag, parser))
                                    arrayListMode = ERROR;
                                else if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->GROUPS_LIST: " + key);
                                startPairFlag = false;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("array") == 0) {
                                arrayListMode = GLOBAL_VARS;
                            } else if (tag.compareTo("dict") == 0) {
                                groupsArrayList.add(groupsBean);
                                groupsBean = new GroupsBean();
                                if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->GROUPS_LIST: add groupArrayList");
                            } else {
                                if (DEBUG_PARSER) {
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->GROUPS_LIST: unexpected end tag");
                                    if (DEBUG_PARSER_TEXT)
                                        if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                                }
                            }
                            break;
                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->GROUPS_LIST: unexpected parserEvent");
                                if (DEBUG_PARSER_TEXT)
                                    if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                            }
                            break;
                    }
                    break;
                // Deleted-group dicts carry an ID and a modDate, and are committed on </dict>.
                case DELETED_GROUPS:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("key") == 0) {
                                key = parser.nextText();
                                if (!key.equals("")) startPairFlag = true;
                                break;
                            }
                            if (startPairFlag) {
                                if (!parseDeletedGroupsStartTag(key, tag, parser))
                                    arrayListMode = ERROR;
                                else if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->DELETED_GROUPS: " + key);
                                startPairFlag = false;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("array") == 0) {
                                arrayListMode = GLOBAL_VARS;
                            } else if (tag.compareTo("dict") == 0) {
                                deletedGroupsArrayList.add(deletedGroupsBean);
                                deletedGroupsBean = new DeletedGroupsBean();
                                if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->DELETED_GROUPS: add deletedGroupsArrayList");
                            } else {
                                if (DEBUG_PARSER) {
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->DELETED_GROUPS: unexpected end tag");
                                    if (DEBUG_PARSER_TEXT)
                                        if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                                }
                            }
                            break;
                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->DELETED_GROUPS: unexpected parserEvent");
                                if (DEBUG_PARSER_TEXT)
                                    if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                            }
                            break;
                    }
                    break;
                // The flag is cleared after the array value that entered this mode. A string
                // therefore reaches parseIconsStartTag only when a non-empty key comes before it,
                // for example inside a dict entry.
                case ICONS_LIST:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("key") == 0) {
                                key = parser.nextText();
                                if (!key.equals("")) startPairFlag = true;
                                break;
                            }
                            if (startPairFlag) {
                                if (!parseIconsStartTag(key, tag, parser)) arrayListMode = ERROR;
                                else if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->ICONS_LIST: " + key);
                                startPairFlag = false;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();

                            // Icon entries build no bean, so a closing dict commits nothing.
                            if (tag.compareTo("array") == 0) {
                                arrayListMode = GLOBAL_VARS;
                            } else if (tag.compareTo("dict") == 0) {
                            } else {
                                if (DEBUG_PARSER) {
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->ICONS_LIST: unexpected end tag");
                                    if (DEBUG_PARSER_TEXT)
                                        if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                                }
                            }
                            break;
                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->ICONS_LIST: unexpected parserEvent");
                                if (DEBUG_PARSER_TEXT)
                                    if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                            }
                            break;
                    }
                    break;
                // Works like ICONS_LIST, except that strings go to deletedIconsArrayList.
                case DELETED_ICONS_LIST:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("key") == 0) {
                                key = parser.nextText();
                                if (!key.equals("")) startPairFlag = true;
                                break;
                            }
                            if (startPairFlag) {
                                if (!parseDeletedIconsStartTag(key, tag, parser))
                                    arrayListMode = ERROR;
                                else if (DEBUG_PARSER)
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->DELETED_GROUPS: " + key);
                                startPairFlag = false;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("array") == 0) {
                                arrayListMode = GLOBAL_VARS;
                            } else if (tag.compareTo("dict") == 0) {
                            } else {
                                if (DEBUG_PARSER) {
                                    if (Constants.DEBUG)
                                        Log.d("mSecure1", "ParsePList->parser->DELETED_GROUPS: unexpected end tag");
                                    if (DEBUG_PARSER_TEXT)
                                        if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                                }
                            }
                            break;
                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->DELETED_GROUPS: unexpected parserEvent");
                                if (DEBUG_PARSER_TEXT)
                                    if (Constants.DEBUG) Log.d("mSecure1", parser.getText());
                            }
                            break;
                    }
                    break;
                // Partial results stay in the public lists when this returns false.
                case ERROR:
                    if (DEBUG_PARSER)
                        if (Constants.DEBUG)
                            Log.d("mSecure1", "ParsePList->parser->ERROR: unexpected arrayListMode");
                    return false;
                // Tag names are not checked: every start tag inside the attachments array is read
                // as one file name. For example, "a.jpg" then "b.jpg" give "a.jpg,b.jpg".
                case ATTACHMENTS:
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            // nextText consumes the element's end tag, so only the array's own
                            // </array> reaches the END_TAG branch.
                            String fileName = parser.nextText();
                            if (!fileName.equals("")) {
                                // A comma is added only when a name is already present, and empty
                                // names are skipped entirely, so the result never starts with a
                                // comma or contains two in a row.
                                if (!recordBean.attachments.equals(""))
                                    recordBean.attachments += ",";
                                recordBean.attachments += fileName;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            if (tag.compareTo("array") == 0) {
                                // The record's dict is still open, so reading returns to
                                // RECORDS_LIST for its remaining keys.
                                arrayListMode = RECORDS_LIST;
                            }
                            break;
                        default:
                            if (DEBUG_PARSER) {
                                if (Constants.DEBUG)
                                    Log.d("mSecure1", "ParsePList->parser->ATTACHMENTS: unexpected parserEvent");
                            }
                            break;
                    }
                    break;
            }
            // The advance may throw XmlPullParserException or IOException, and those propagate to
            // the caller.
            parserEvent = parser.next();
        }
        // The stream ran out without </plist>; this still counts as success.
        return true;
    }

    /**
     * Stores one root-dict value, or enters a section when the value is an array. It returns false
     * only when text cannot be read or an integer does not parse. Unknown keys and tags are logged
     * or ignored and count as success.
     */
    private boolean parseGlobalStartTag(String key, String tag, XmlPullParser parser) {
        String _value = "";
        int integerValue = 1;
        boolean errorFlag = false;

        if (tag.compareTo("integer") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;
            try {
                // Integer.parseInt does not trim, so an empty value or " 3" throws and ends in
                // ERROR, while "4" under key version sets version to 4.
                integerValue = Integer.parseInt(_value);
            } catch (NumberFormatException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            if (key.equals("version")) version = integerValue;
            else {
                if (DEBUG_PARSER)
                    if (Constants.DEBUG)
                        Log.d("mSecure1", "ParsePList->mBackupXMLParse->GLOBAL_VARS->integer: unexpected key:" + key);
            }
        } else if (tag.compareTo("string") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            // Only these four string keys are kept; any other string is logged and dropped.
            if (key.equals("heuristic")) heuristic = _value;
            else if (key.equals("platform")) platform = _value;
            else if (key.equals("modDateTime")) modDateTime = _value;
            else if (key.equals("hint")) hint = _value;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->GLOBAL_VARS->string: unexpected key:" + key);
            }
        } else if (tag.compareTo("array") == 0) {
            // The array's start tag has been consumed, so the next event is the array's first
            // element, now read under the section mode.
            if (key.equals("typesList")) arrayListMode = TYPE_LIST;
            else if (key.equals("recordsList")) arrayListMode = RECORDS_LIST;
            else if (key.equals("deletedRecordsList")) arrayListMode = DELETED_RECORDS;
            else if (key.equals("deletedTypesList")) arrayListMode = DELETED_TYPES;
            else if (key.equals("groupsList")) arrayListMode = GROUPS_LIST;
            else if (key.equals("deletedGroupsList")) arrayListMode = DELETED_GROUPS;
            else if (key.equals("iconsList")) arrayListMode = ICONS_LIST;
            else if (key.equals("deletedIconsList")) arrayListMode = DELETED_ICONS_LIST;
            else {
                // For an unrecognised array the mode stays GLOBAL_VARS, so its elements are seen
                // by the global handling, and unkeyed ones are ignored.
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->GLOBAL_VARS->array: unexpected array");
            }
        } else if (tag.compareTo("dict") == 0) {
        } else if (tag.compareTo("false") == 0) {
        } else if (tag.compareTo("true") == 0) {

        } else {
            if (DEBUG_PARSER) {
                if (Constants.DEBUG) Log.d("mSecure1", "ParsePList->mBackupXMLParse->GLOBAL_VARS: unexpected tag");
            }
        }
        return true;
    }

    /**
     * Fills the current group from an integer ID and the strings name, icon and modDate. Failure
     * to read text, or an integer that does not parse, returns false; everything else is accepted.
     */
    private boolean parseGroupsListStartTag(String key, String tag, XmlPullParser parser) {
        String _value = "";
        int integerValue = 1;
        boolean errorFlag = false;

        if (tag.compareTo("integer") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;
            try {
                integerValue = Integer.parseInt(_value);
            } catch (NumberFormatException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            // Only the key ID is taken from an integer; other integer keys are logged.
            if (key.equals("ID")) groupsBean.ID = integerValue;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->GROUPS_LIST->integer: unexpected key:" + key);
            }

        } else if (tag.compareTo("string") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            if (key.equals("name")) groupsBean.name = _value;
            else if (key.equals("icon")) groupsBean.icon = _value;
            else if (key.equals("modDate")) groupsBean.modDate = _value;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->GROUPS_LIST->string: unexpected key:" + key);
            }
        } else if (tag.compareTo("array") == 0) {
        } else if (tag.compareTo("dict") == 0) {
        } else if (tag.compareTo("false") == 0) {
        } else if (tag.compareTo("true") == 0) {
        } else {
            if (DEBUG_PARSER) {
                if (Constants.DEBUG) Log.d("mSecure1", "ParsePList->mBackupXMLParse->GROUPS_LIST: unexpected tag");
            }
        }
        return true;
    }

    /**
     * Fills the current type from an ID and the strings name, icon and modDate. An array under key
     * fields enters TYPE_FIELDS; other arrays are logged and leave the mode unchanged.
     */
    private boolean parseTypeListStartTag(String key, String tag, XmlPullParser parser) {
        String _value = "";
        int integerValue = 1;
        boolean errorFlag = false;

        if (tag.compareTo("integer") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;
            try {
                integerValue = Integer.parseInt(_value);
            } catch (NumberFormatException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            if (key.equals("ID")) typeBean.ID = integerValue;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST->integer: unexpected key:" + key);
            }
        } else if (tag.compareTo("string") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            if (key.equals("name")) typeBean.name = _value;
            else if (key.equals("icon")) typeBean.icon = _value;
            else if (key.equals("modDate")) typeBean.modDate = _value;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST->string: unexpected key:" + key);
            }
        } else if (tag.compareTo("array") == 0) {
            if (key.equals("fields")) {
                arrayListMode = TYPE_FIELDS;
                // Resetting here makes unnamed fields of each type start again at "Field 1".
                FieldCounter = 0;
            } else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST->array: unexpected array");
            }
        } else if (tag.compareTo("dict") == 0) {
        } else if (tag.compareTo("false") == 0) {
        } else if (tag.compareTo("true") == 0) {
        } else {
            if (DEBUG_PARSER) {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST unexpected tag");
            }
        }
        return true;
    }

    /**
     * Fills the current field: integers type and ID, string name, show as either a string or a
     * boolean element, and sensitive as a boolean element. A nested array is not accepted and
     * switches to ERROR.
     */
    private boolean parseTypeFieldsStartTag(String key, String tag, XmlPullParser parser) {
        String _value = "";
        int integerValue = 1;
        boolean errorFlag = false;

        if (tag.compareTo("integer") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;
            try {
                integerValue = Integer.parseInt(_value);
            } catch (NumberFormatException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            if (key.equals("type")) typeFieldsBean.type = integerValue;
            else if (key.equals("ID")) typeFieldsBean.ID = integerValue;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_FIELDS->integer: unexpected key:" + key);
            }
        } else if (tag.compareTo("string") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            if (key.equals("name")) {
                if (_value.equals("")) {
                    // Unnamed fields are numbered in order. For names "", "User", "" this gives
                    // "Field 1", "User", "Field 2".
                    FieldCounter++;
                    typeFieldsBean.name = FieldPrefix + " " + FieldCounter;
                } else typeFieldsBean.name = _value;
            } else if (key.equals("show")) {
                // The comparison ignores case, so "True" also counts; any other text, including an
                // empty string, sets showable to false.
                if (_value.toLowerCase().equals("true")) typeFieldsBean.showable = true;
                else typeFieldsBean.showable = false;
            } else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_FIELDS->string: unexpected key:" + key);
            }
        } else if (tag.compareTo("array") == 0) {
            // The method still returns true, but the mode is now ERROR, so _PlistXMLParse returns
            // false on the next event.
            arrayListMode = ERROR;
            if (Constants.DEBUG)
                Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST->array: unexpected array");
        } else if (tag.compareTo("dict") == 0) {
        } else if (tag.compareTo("false") == 0) {
            // Boolean elements carry no text, so nothing is consumed; their end tags later pass
            // through END_TAG without effect.
            if (key.equals("show")) typeFieldsBean.showable = false;
            else if (key.equals("sensitive")) typeFieldsBean.sensitive = false;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST->array: unexpected array");
            }
        } else if (tag.compareTo("true") == 0) {
            if (key.equals("show")) typeFieldsBean.showable = true;
            else if (key.equals("sensitive")) typeFieldsBean.sensitive = true;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST->array: unexpected array");
            }
        } else {
            if (DEBUG_PARSER) {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST unexpected tag");
            }
        }
        return true;
    }

    /**
     * Fills the current record. Integers ID, typeID and groupID accept an empty value as 0,
     * strings fill the text fields, favorite comes from a boolean element, and the fields and
     * attachments arrays switch into their modes.
     */
    private boolean parseRecordsListStartTag(String key, String tag, XmlPullParser parser, boolean isSync) {
        String stringValue = "";
        int integerValue = 1;
        boolean errorFlag = false;

        if (tag.compareTo("integer") == 0) {

            try {
                stringValue = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            // An empty integer tag is read as 0
            if (!stringValue.equals("")) {
                try {
                    integerValue = Integer.parseInt(stringValue);
                } catch (NumberFormatException e) {
                    errorFlag = true;
                }
                if (errorFlag) return false;
            } else integerValue = 0;

            if (key.equals("ID")) recordBean.ID = integerValue;
            else if (key.equals("typeID")) recordBean.typeID = integerValue;
            else if (key.equals("groupID")) recordBean.groupID = integerValue;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->RECORD_LIST->integer: unexpected key:" + key);
            }

        } else if (tag.compareTo("string") == 0) {
            try {
                stringValue = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            // The key "note" fills the notes field.
            if (key.equals("description")) recordBean.description = stringValue;
            else if (key.equals("icon")) recordBean.icon = stringValue;
            else if (key.equals("modDate")) recordBean.modDate = stringValue;
            else if (key.equals("note")) recordBean.notes = stringValue;
            else if (key.equals("typeName")) recordBean.typeName = stringValue;
            else if (key.equals("imageContext")) recordBean.imageContext = stringValue;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->RECORD_LIST->string: unexpected key:" + key);
            }
        } else if (tag.compareTo("array") == 0) {
            if (key.equals("fields")) {
                // Dicts met later under RECORD_VALUES still move to sync reading, so isSync only
                // decides the starting mode.
                if (isSync) arrayListMode = RECORD_VALUES_SYNC;
                else arrayListMode = RECORD_VALUES;
            } else if (key.equals("attachments")) {
                // ATTACHMENTS calls equals on this field and appends to it, so it must be non-null
                // and start empty for each attachments array.
                recordBean.attachments = "";
                arrayListMode = ATTACHMENTS;
            } else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->RECORD_LIST->array: unexpected array");
            }
        } else if (tag.compareTo("dict") == 0) {
        } else if (tag.compareTo("false") == 0) {
            // Only favorite is read from boolean elements; other boolean keys are logged.
            if (key.equals("favorite")) recordBean.favFlag = false;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->RECORD_LIST->array: unexpected false tag");
            }
        } else if (tag.compareTo("true") == 0) {
            if (key.equals("favorite")) recordBean.favFlag = true;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->RECORD_LIST->array: unexpected true tag");
            }
        } else {
            if (DEBUG_PARSER) {
                if (Constants.DEBUG) Log.d("mSecure1", "ParsePList->mBackupXMLParse->RECORD_LIST unexpected tag");
            }
        }
        return true;
    }

    /**
     * Fills one sync-form field from an ID integer and a val string. Boolean and dict values are
     * ignored, and a nested array switches to ERROR.
     */
    private boolean parseRecordFieldsStartTag(String key, String tag, XmlPullParser parser) {
        String _value = "";
        int integerValue = 1;
        boolean errorFlag = false;

        if (tag.compareTo("integer") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;
            try {
                integerValue = Integer.parseInt(_value);
            } catch (NumberFormatException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            if (key.equals("ID")) recordFieldBean.ID = integerValue;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_FIELDS->integer: unexpected key:" + key);
            }
        } else if (tag.compareTo("string") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            // Appending val to stringArrayList keeps recordBean.values in the same order as the
            // field beans.
            if (key.equals("val")) {recordFieldBean.val = _value; stringArrayList.add(_value);}
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_FIELDS->string: unexpected key:" + key);
            }
        } else if (tag.compareTo("array") == 0) {
            arrayListMode = ERROR;
            if (Constants.DEBUG)
                Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST->array: unexpected array");
        } else if (tag.compareTo("dict") == 0) {
        } else if (tag.compareTo("false") == 0) {

        } else if (tag.compareTo("true") == 0) {

        } else {
            if (DEBUG_PARSER) {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST unexpected tag");
            }
        }
        return true;
    }

    /**
     * Fills the current deleted record from an ID integer and a modDate string; a nested array
     * switches to ERROR.
     */
    private boolean parseDeletedRecordsStartTag(String key, String tag, XmlPullParser parser) {
        String _value = "";
        int integerValue = 1;
        boolean errorFlag = false;

        if (tag.compareTo("integer") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;
            try {
                integerValue = Integer.parseInt(_value);
            } catch (NumberFormatException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            if (key.equals("ID")) deletedRecordBean.ID = integerValue;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_FIELDS->integer: unexpected key:" + key);
            }
        } else if (tag.compareTo("string") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            if (key.equals("modDate")) deletedRecordBean.modDate = _value;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_FIELDS->string: unexpected key:" + key);
            }
        } else if (tag.compareTo("array") == 0) {
            arrayListMode = ERROR;
            if (Constants.DEBUG)
                Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST->array: unexpected array");
        } else if (tag.compareTo("dict") == 0) {
        } else if (tag.compareTo("false") == 0) {

        } else if (tag.compareTo("true") == 0) {

        } else {
            if (DEBUG_PARSER) {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST unexpected tag");
            }
        }
        return true;
    }

    /**
     * Fills the current deleted type from an ID integer and a modDate string; a nested array
     * switches to ERROR.
     */
    private boolean parseDeletedTypesStartTag(String key, String tag, XmlPullParser parser) {
        String _value = "";
        int integerValue = 1;
        boolean errorFlag = false;

        if (tag.compareTo("integer") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;
            try {
                integerValue = Integer.parseInt(_value);
            } catch (NumberFormatException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            if (key.equals("ID")) deletedTypeBean.ID = integerValue;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_FIELDS->integer: unexpected key:" + key);
            }
        } else if (tag.compareTo("string") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            if (key.equals("modDate")) deletedTypeBean.modDate = _value;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_FIELDS->string: unexpected key:" + key);
            }
        } else if (tag.compareTo("array") == 0) {
            arrayListMode = ERROR;
            if (Constants.DEBUG)
                Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST->array: unexpected array");
        } else if (tag.compareTo("dict") == 0) {
        } else if (tag.compareTo("false") == 0) {

        } else if (tag.compareTo("true") == 0) {

        } else {
            if (DEBUG_PARSER) {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->TYPE_LIST unexpected tag");
            }
        }
        return true;
    }

    /**
     * Fills the current deleted group from an ID integer and a modDate string; a nested array
     * switches to ERROR.
     */
    private boolean parseDeletedGroupsStartTag(String key, String tag, XmlPullParser parser) {
        String _value = "";
        int integerValue = 1;
        boolean errorFlag = false;

        if (tag.compareTo("integer") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;
            try {
                integerValue = Integer.parseInt(_value);
            } catch (NumberFormatException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            if (key.equals("ID")) deletedGroupsBean.ID = integerValue;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->DELETED_GROUPS->integer: unexpected key:" + key);
            }
        } else if (tag.compareTo("string") == 0) {
            try {
                _value = parser.nextText();
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

            if (key.equals("modDate")) deletedGroupsBean.modDate = _value;
            else {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->DELETED_GROUPS->string: unexpected key:" + key);
            }
        } else if (tag.compareTo("array") == 0) {
            arrayListMode = ERROR;
            if (Constants.DEBUG)
                Log.d("mSecure1", "ParsePList->mBackupXMLParse->DELETED_GROUPS->array: unexpected array");
        } else if (tag.compareTo("dict") == 0) {
        } else if (tag.compareTo("false") == 0) {

        } else if (tag.compareTo("true") == 0) {

        } else {
            if (DEBUG_PARSER) {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->DELETED_GROUPS unexpected tag");
            }
        }
        return true;
    }

    /**
     * The key is not checked: every keyed string is appended to iconsArrayList. The add follows a
     * successful nextText, so a failed read adds nothing and returns false.
     */
    private boolean parseIconsStartTag(String key, String tag, XmlPullParser parser) {
        String _value = "";
        boolean errorFlag = false;

        if (tag.compareTo("string") == 0) {
            try {
                _value = parser.nextText();
                iconsArrayList.add(_value);
                if (Constants.DEBUG) Log.d("mSecure1", "parseIconsStartTag _value="+_value);
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

        } else if (tag.compareTo("array") == 0) {
            arrayListMode = ERROR;
            if (Constants.DEBUG)
                Log.d("mSecure1", "ParsePList->mBackupXMLParse->DELETED_GROUPS->array: unexpected array");
        } else if (tag.compareTo("dict") == 0) {
        } else {
            if (DEBUG_PARSER) {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->DELETED_GROUPS unexpected tag");
            }
        }
        return true;
    }

    /**
     * Works like parseIconsStartTag, but fills deletedIconsArrayList. A nested array switches to
     * ERROR, and other tags are ignored.
     */
    private boolean parseDeletedIconsStartTag(String key, String tag, XmlPullParser parser) {
        String _value = "";
        boolean errorFlag = false;

        if (tag.compareTo("string") == 0) {
            try {
                _value = parser.nextText();
                if (Constants.DEBUG) Log.d("mSecure1", "parseDeletedIconsStartTag _value="+_value);
                deletedIconsArrayList.add(_value);
            } catch (XmlPullParserException | IOException e) {
                errorFlag = true;
            }
            if (errorFlag) return false;

        } else if (tag.compareTo("array") == 0) {
            arrayListMode = ERROR;
            if (Constants.DEBUG)
                Log.d("mSecure1", "ParsePList->mBackupXMLParse->DELETED_GROUPS->array: unexpected array");
        } else if (tag.compareTo("dict") == 0) {
        } else {
            if (DEBUG_PARSER) {
                if (Constants.DEBUG)
                    Log.d("mSecure1", "ParsePList->mBackupXMLParse->DELETED_GROUPS unexpected tag");
            }
        }
        return true;
    }
}
