/*
 * The comparison a rule applies to a resolved value. The symbol written in an expression is the
 * constant's name. matches compares the value with the rule's arguments: none and always pass,
 * exist needs a non-empty value and required a missing one, the ordered comparisons and between
 * work on numbers, and the rest compare text.
 */
package app.filter;

import java.util.Collection;

public enum Operator {
    always, between, contains, equal, exist, ge, gh, in, le, lh, ne, none, notin, regex, required;

    public String getSymbol() {
        return name();
    }

    public boolean matches(Object value, Object[] args) {
        switch (this) {
            case always:
            case none:
                return true;
            case exist:
                return !isEmpty(value);
            case required:
                return isEmpty(value);
            case equal:
                return equalsArg(value, arg(args, 0));
            case ne:
                return !equalsArg(value, arg(args, 0));
            case ge:
                return ordered(value, arg(args, 0), 1, true);
            case gh:
                return ordered(value, arg(args, 0), 1, false);
            case le:
                return ordered(value, arg(args, 0), -1, true);
            case lh:
                return ordered(value, arg(args, 0), -1, false);
            case between: {
                Double v = number(value), low = number(arg(args, 0)), high = number(arg(args, 1));
                return v != null && low != null && high != null && v >= low && v <= high;
            }
            case contains:
                if (value == null || args == null) {
                    return false;
                }
                for (Object a : args) {
                    if (value instanceof Collection) {
                        for (Object item : (Collection<?>) value) {
                            if (equalsArg(item, a)) {
                                return true;
                            }
                        }
                    } else if (a != null && value.toString().contains(a.toString())) {
                        return true;
                    }
                }
                return false;
            case in:
                return in(value, args);
            case notin:
                return !in(value, args);
            case regex: {
                Object pattern = arg(args, 0);
                return value != null && pattern != null && value.toString().matches(pattern.toString());
            }
            default:
                return false;
        }
    }

    private static Object arg(Object[] args, int index) {
        return args != null && args.length > index ? args[index] : null;
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    private static Double number(Object value) {
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Numbers compare by value, so "18" equals 18.0; anything else compares as text.
    private static boolean equalsArg(Object value, Object arg) {
        if (value == null || arg == null) {
            return value == arg;
        }
        Double v = number(value), a = number(arg);
        if (v != null && a != null) {
            return v.doubleValue() == a.doubleValue();
        }
        return value.toString().equals(arg.toString());
    }

    // sign 1 asks for value above arg, -1 for below; a side that is not a number fails.
    private static boolean ordered(Object value, Object arg, int sign, boolean orEqual) {
        Double v = number(value), a = number(arg);
        if (v == null || a == null) {
            return false;
        }
        int c = Double.compare(v, a);
        return c == 0 ? orEqual : Integer.signum(c) == sign;
    }

    private static boolean in(Object value, Object[] args) {
        if (args == null) {
            return false;
        }
        for (Object a : args) {
            if (equalsArg(value, a)) {
                return true;
            }
        }
        return false;
    }
}
