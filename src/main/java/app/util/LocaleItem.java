/*
 * Wraps a Locale for display, using its display name both as text and as sort key. listAvailable
 * takes the platform's available locales and keeps all of them, or, when showAll is false, only
 * those with no country or variant. It returns them sorted by display name.
 */
package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocaleItem implements Comparable {
    public Locale locale;

    public LocaleItem(Locale theLocale) {
        locale = theLocale;
    }

    @Override
    public String toString() {
        return locale.getDisplayName();
    }

    public String getLocaleTag() {
        return locale.toString();
    }

    public static LocaleItem[] listAvailable(boolean showAll) {
        List<LocaleItem> result = new ArrayList<LocaleItem>();

        for (Locale locale : Locale.getAvailableLocales()) {
            if (showAll || (
                    StringUtils.isEmpty(locale.getCountry())
                            && StringUtils.isEmpty(locale.getVariant()))) {
                result.add(new LocaleItem(locale));
            }
        }

        LocaleItem[] items = result.toArray(new LocaleItem[result.size()]);

        Arrays.sort(items);

        return items;
    }

    @Override
    public int compareTo(Object another) {
        LocaleItem anotherItem = (LocaleItem) another;

        // Plain String order of display names, so uppercase letters sort before lowercase ones.
        return this.toString().compareTo(anotherItem.toString());
    }
}
