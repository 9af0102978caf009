// Stand-in for the Places SDK's AutocompletePrediction: one suggested place, its texts styled where they match the query.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String query;

    private AutocompletePrediction(String placeId, String primaryText, String secondaryText, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText != null ? primaryText : "";
        this.secondaryText = secondaryText != null ? secondaryText : "";
        this.query = query != null ? query : "";
    }

    /** {@code query} is the text the user typed; its words are styled where they occur in the texts. */
    public static AutocompletePrediction newInstance(String placeId, String primaryText, String secondaryText,
            String query) {
        return new AutocompletePrediction(placeId, primaryText, secondaryText, query);
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styled(secondaryText.isEmpty() ? primaryText : primaryText + ", " + secondaryText, matchStyle);
    }

    private SpannableString styled(String text, CharacterStyle matchStyle) {
        SpannableString spannable = new SpannableString(text);
        if (matchStyle == null) {
            return spannable;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        // Matches are found here by searching for every occurrence of each query word, ignoring
        // case, whereas in the Places SDK the styled ranges come from match data sent by the
        // service.
        for (String word : query.toLowerCase(Locale.ROOT).split("[\\s,]+")) {
            if (word.isEmpty()) {
                continue;
            }
            int from = lowerText.indexOf(word);
            while (from >= 0) {
                spannable.setSpan(CharacterStyle.wrap(matchStyle), from, from + word.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = lowerText.indexOf(word, from + word.length());
            }
        }
        return spannable;
    }

    @Override
    public String toString() {
        return "AutocompletePrediction{" + placeId + ": " + primaryText + " | " + secondaryText + "}";
    }
}
