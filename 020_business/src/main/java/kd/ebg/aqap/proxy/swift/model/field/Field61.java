package kd.ebg.aqap.proxy.swift.model.field;

import java.math.BigDecimal;

/**
 * Field 61, statement line (6!n[4!n]2a[1!a]15d1!a3!c16x[//16x] and an optional second line 34x).
 * Components: 1 value date YYMMDD, 2 entry date MMDD, 3 debit/credit mark (C, D, RC, RD, EC, ED),
 * 4 funds code, 5 amount (decimal comma), 6 transaction type, 7 reference for the account owner,
 * 8 reference of the account servicing institution, 9 supplementary details.
 */
public class Field61 extends SwiftField {

    public Field61(String value) {
        // Everything after the first newline is the supplementary details.
        String[] lines = value.split("\n", 2);
        String s = lines[0].trim();
        int p = 0;
        // Each step clamps to the line length, so a short line yields empty components rather than
        // an index error.
        components.add(s.substring(p, Math.min(p + 6, s.length())));
        p = Math.min(p + 6, s.length());
        // The entry date is taken only when four digits follow the value date.
        if (s.length() >= p + 4 && s.substring(p, p + 4).chars().allMatch(Character::isDigit)) {
            components.add(s.substring(p, p + 4));
            p += 4;
        } else {
            components.add(null);
        }
        // A leading R or E marks a two-letter code (RC, RD, EC, ED).
        int markLen = s.startsWith("R", p) || s.startsWith("E", p) ? 2 : 1;
        components.add(s.substring(p, Math.min(p + markLen, s.length())));
        p = Math.min(p + markLen, s.length());
        // The funds code is present only as a letter, since the amount starts with a digit.
        if (p < s.length() && Character.isLetter(s.charAt(p))) {
            components.add(s.substring(p, p + 1));
            p++;
        } else {
            components.add(null);
        }
        int amountEnd = p;
        while (amountEnd < s.length() && (Character.isDigit(s.charAt(amountEnd)) || s.charAt(amountEnd) == ',')) {
            amountEnd++;
        }
        components.add(s.substring(p, amountEnd));
        p = amountEnd;
        // E.g. "2301150115C1234,56NTRFREF1//BANKREF" gives "230115", "0115", "C", null, "1234,56",
        // "NTRF", "REF1", "BANKREF".
        components.add(s.substring(p, Math.min(p + 4, s.length())));
        p = Math.min(p + 4, s.length());
        String refs = s.substring(p);
        // The references are split at the first "//" only.
        int slash = refs.indexOf("//");
        components.add(slash < 0 ? refs : refs.substring(0, slash));
        components.add(slash < 0 ? null : refs.substring(slash + 2));
        components.add(lines.length > 1 ? lines[1].trim() : null);
    }

    public String getComponent2() {
        return getComponent(2);
    }

    public String getComponent3() {
        return getComponent(3);
    }

    /**
     * The amount with its decimal comma read as a point, e.g. "1234,5" gives 1234.5.
     */
    public BigDecimal getComponent5AsBigDecimal() {
        String amount = getComponent(5).replace(',', '.');
        // A trailing decimal comma is dropped, e.g. "100," gives 100.
        if (amount.endsWith(".")) {
            amount = amount.substring(0, amount.length() - 1);
        }
        return new BigDecimal(amount);
    }

    public String getComponent6() {
        return getComponent(6);
    }

    public String getComponent7() {
        return getComponent(7);
    }
}
