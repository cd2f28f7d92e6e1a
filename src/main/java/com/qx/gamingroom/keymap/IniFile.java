/*
 * Reads an INI-style text file into named sections of key/value strings, kept in file order, and
 * answers lookups by section and key. Parsing happens once, in the File constructor. The
 * no-argument constructor leaves the section map empty, so every lookup returns its default.
 */
package com.qx.gamingroom.keymap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniFile {

    private File file = null;
    private String lineSeparator = "\n";
    private String encoding = "UTF-8";

    /**
     * Keyed by section name. A repeated header replaces the earlier section here, and the key
     * lines that follow go into the new one.
     */
    private Map<String, Section> sections = new LinkedHashMap<String, Section>();

    public IniFile() {

    }

    public IniFile(File f) {
        this.file = f;
        this.load(f);
    }


    public Object getValue(String sectionName, String key) {
        return getValueOrDefault(sectionName, key, null);
    }

    /**
     * Returns the default when the section or key is absent, or when the stored value is blank
     * after trimming. For example, the line "port= " stores a single space, so the default is
     * returned.
     */
    public Object getValueOrDefault(String sectionName, String key,
                                    String defaultValue) {
        Section section = sections.get(sectionName);
        if (section != null) {
            Object value = section.get(key);
            if (value == null || value.toString().trim().equals("")) {
                return defaultValue;
            }
            return value;
        }
        return defaultValue;
    }

    /**
     * A missing file is ignored, leaving the sections empty without an exception.
     */
    private void load(File f) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(f));
            this.parse(br);
        } catch (FileNotFoundException e) {
        }
    }

    private void parse(BufferedReader br) {
        String line = null;
        Section section = null;
        // A header is any line that is bracketed once surrounding whitespace is trimmed, so "
        // [net] " gives the section name "net".
        Pattern pRowStart = Pattern.compile("\\s*\\[.*\\]\\s*");
        Matcher m = null;
        try {
            while ((line = br.readLine()) != null) {
                m = pRowStart.matcher(line);
                if (m.matches()) {
                    line = line.trim();
                    section = new Section();
                    section.name = line.substring(1, line.length() - 1);
                    sections.put(section.name, section);
                } else {
                    // Only lines with exactly one '=' and text after it are kept. "a=b=c" splits
                    // into three parts and "a=" into one, since split drops trailing empty
                    // strings. Both are ignored, as are pairs before the first header. Keys and
                    // values are stored untrimmed.
                    String[] params = line.split("=");
                    if (params.length == 2) {
                        if (section != null) {
                            section.put(params[0], params[1]);
                        }
                    }
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one section's values in insertion order. A repeated key keeps its first position but
     * takes the later value.
     */
    public class Section {
        private String name;
        private Map<String, Object> values = new LinkedHashMap<String, Object>();

        public void put(String key, Object v) {
            values.put(key, v);
        }

        public Object get(String key) {
            return values.get(key);
        }
    }
}
