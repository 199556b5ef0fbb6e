/*
 * Decides whether a span of text should be laid out right to left. Each public constant pairs an
 * optional estimator, which scans characters and reports right-to-left, left-to-right or unknown,
 * with a default direction used when there is no estimator or its result is unknown. Estimator
 * states and character classes share integer values, so a character class doubles as a state. The
 * locale constant has no estimator and takes its default from the layout direction of the current
 * default locale.
 */
package text.bidi;

import java.util.Locale;

public final class TextDirectionHeuristics {
    private static final int STATE_RTL = 0;
    private static final int STATE_LTR = 1;
    private static final int STATE_UNKNOWN = 2;

    // character classes share the values of the estimator states
    private static final int CHAR_LTR = 1;
    private static final int CHAR_RTL = 0;
    private static final int CHAR_DEFAULT = 2;


    /**
     * Only strong letters count here; embeddings, overrides, digits and neutral characters all
     * fall into the default class.
     */
    static int isRtlText(int directionality) {
        switch (directionality) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                return CHAR_LTR;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                return CHAR_RTL;
            default:
                return CHAR_DEFAULT;
        }
    }

    /**
     * Embedding and override format characters also count as strong, so a leading directional
     * override decides the first-strong result.
     */
    static int isRtlTextOrFormat(int directionality) {
        switch (directionality) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                return CHAR_LTR;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                return CHAR_RTL;
            default:
                return CHAR_DEFAULT;
        }
    }

    private interface DirectionalityEstimator {
        int estimate(CharSequence text, int start, int length);
    }

    private static class FirstStrongHeuristic implements DirectionalityEstimator {
        static final FirstStrongHeuristic INSTANCE = new FirstStrongHeuristic();

        /**
         * Stops at the first character that is not in the default class. For example, "123 abc"
         * returns LTR at 'a', since digits and spaces are neutral; an empty range returns unknown.
         */
        public int estimate(CharSequence text, int start, int count) {
            int result = STATE_UNKNOWN;
            int end = start + count;
            for (int i = start; i < end && result == STATE_UNKNOWN; i++) {
                result = isRtlTextOrFormat(Character.getDirectionality(text.charAt(i)));
            }
            return result;
        }
    }

    private static class AnyStrongHeuristic implements DirectionalityEstimator {
        static final AnyStrongHeuristic RTL = new AnyStrongHeuristic(true);
        static final AnyStrongHeuristic LTR = new AnyStrongHeuristic(false);
        private final boolean rtl;

        private AnyStrongHeuristic(boolean rtl) {
            this.rtl = rtl;
        }

        /**
         * With rtl true, it returns RTL as soon as any right-to-left letter appears, and LTR at
         * the end only if strong letters were seen. With rtl false the roles are swapped. No
         * strong letters at all gives unknown.
         */
        public int estimate(CharSequence text, int start, int count) {
            boolean hasStrong = false;
            int end = start + count;
            for (int i = start; i < end; i++) {
                switch (isRtlText(Character.getDirectionality(text.charAt(i)))) {
                    case CHAR_LTR:
                        if (!rtl) {
                            return STATE_LTR;
                        }
                        hasStrong = true;
                        break;
                    case CHAR_RTL:
                        if (rtl) {
                            return STATE_RTL;
                        }
                        hasStrong = true;
                        break;
                    default:
                        break;
                }

            }
            return hasStrong ? (rtl ? STATE_LTR : STATE_RTL) : STATE_UNKNOWN;
        }
    }


    private static class FixedDirectionHeuristic extends HeuristicBase {
        private final boolean rtl;

        /**
         * A null estimator makes isRtl return this fixed default without reading the text.
         */
        FixedDirectionHeuristic(DirectionalityEstimator estimator, boolean rtl) {
            super(estimator);
            this.rtl = rtl;
        }

        protected boolean isRtlDefault() {
            return rtl;
        }
    }


    public static final TextDirectionHeuristic LTR = new FixedDirectionHeuristic(null, false);
    public static final TextDirectionHeuristic RTL = new FixedDirectionHeuristic(null, true);
    public static final TextDirectionHeuristic FIRST_STRONG_LTR =
            new FixedDirectionHeuristic(FirstStrongHeuristic.INSTANCE, false);
    public static final TextDirectionHeuristic FIRST_STRONG_RTL =
            new FixedDirectionHeuristic(FirstStrongHeuristic.INSTANCE, true);
    public static final TextDirectionHeuristic ANY_STRONG_LTR =
            new FixedDirectionHeuristic(AnyStrongHeuristic.RTL, false);
    /**
     * Shares the single LocaleHeuristic, which reads the default locale on each call rather than
     * when the constant is created.
     */
    public static final TextDirectionHeuristic LOCALE=LocaleHeuristic.INSTANCE;

    private abstract static class HeuristicBase implements TextDirectionHeuristic {
        private final DirectionalityEstimator estimator;

        HeuristicBase(DirectionalityEstimator estimator) {
            this.estimator = estimator;
        }

        protected abstract boolean isRtlDefault();

        /**
         * An unknown result from the estimator falls back to the subclass's default.
         */
        private boolean resolveRtl(CharSequence text, int start, int count) {
            switch (estimator.estimate(text, start, count)) {
                case STATE_LTR:
                    return false;
                case STATE_RTL:
                    return true;
                default:
                    return isRtlDefault();
            }
        }

        /**
         * Rejects null text and ranges outside it. Writing the test as length - count < start
         * keeps start + count from overflowing; for example, length 5, start 3, count 3 fails
         * because 5 - 3 < 3.
         */
        public boolean isRtl(CharSequence text, int start, int count) {
            if ((text == null)
                    || (start < 0)
                    || (count < 0)
                    || (text.length() - count < start)) {
                throw new IllegalArgumentException();
            }

            return (estimator == null) ? isRtlDefault() : resolveRtl(text, start, count);
        }
    }

    private static class LocaleHeuristic extends HeuristicBase {
        static final LocaleHeuristic INSTANCE = new LocaleHeuristic();

        LocaleHeuristic() {
            super((DirectionalityEstimator) null);
        }


        @Override
        protected boolean isRtlDefault() {
            // Compares against 1, the value of View.LAYOUT_DIRECTION_RTL, so right-to-left locales
            // such as Arabic give true.
            return android.text.TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
        }
    }
}
