/*
 * Holds one action button from a rich message's JSON. RichMessage fills each field with optString,
 * so a missing field reads as an empty string, never null.
 */
package com.cynovio.android.push.message;

public class ButtonInfo {
    private final String buttonType;
    private final String name;
    private final String hint;
    private final String link;

    ButtonInfo(String buttonType, String name, String hint, String link) {
        this.buttonType = buttonType;
        this.name = name;
        this.hint = hint;
        this.link = link;
    }

    public String getButtonType() {
        return buttonType;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    public String getLink() {
        return link;
    }
}
