package com.velsalor.driver.model;

/**
 * A row of the single-choice lists: a name and, for languages, the name in that language.
 */
public class Language {
    private String name;
    private String nameLang;

    public Language(String name) {
        this.name = name;
    }

    public Language(String name, String nameLang) {
        this.name = name;
        this.nameLang = nameLang;
    }

    public String getName() { return name; }

    public String getNameLang() { return nameLang; }
}
