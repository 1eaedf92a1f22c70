/*
 * Splits a character stream into tokens, returning one per nextToken call, and moves between three
 * lexical states held in lexState. In state 0, nextToken dispatches on the first character.
 * Letters that begin keywords go through nested switches (dispatchFirstChar down to
 * dispatchFourthChar), which match either letter case and carry a mask of still-possible keyword
 * kinds, one bit 1L << kind per keyword. Other characters go to runNfa, which simulates an
 * automaton over a double-buffered state set with generation stamps; state 1 uses runNfaCompact
 * and state 2 the small scanTail. All scanners share currentChar, matchKind and matchLength and
 * keep the longest match, with the lower kind number winning at equal length, so "iffy" is one
 * kind 31 word rather than "if" plus "fy". nextToken then backs the stream up to the match end
 * and, guided by the kind masks, either returns the token, chains it as a skipped token, or keeps
 * extending it, and it throws LexException on input that no kind accepts.
 */
package lex;

import java.io.IOException;

public final class Lexer implements TokenConstants {
    /**
     * Current lexical state (0, 1 or 2), which selects the scanner in nextToken; it starts at 0
     * and changes only through nextLexState after a match.
     */
    int lexState = 0;
    private int pendingState = 0;
    /**
     * Write index into nextStateSet for the states reached on the next character; runNfa and
     * runNfaCompact move it between the two halves of the array after each character.
     */
    private int nextCount;
    /**
     * Stamp for the current character step. addState compares kindStamp entries against it, so a
     * state is queued at most once per step without the array being cleared.
     */
    private int generation;
    /**
     * Index of the last character of the best match so far, so the match covers matchLength + 1
     * characters; 0 is a one-character match, and -1 is used only for the end-of-input token.
     */
    private int matchLength;
    /**
     * Kind of the best match so far, where Integer.MAX_VALUE means nothing has matched yet; it
     * also indexes nextLexState, the three kind masks and tokenImage2.
     */
    private int matchKind;
    /**
     * Lexical state to enter after a match of each kind, indexed by kind, with -1 keeping the
     * current state; for example, kind 1 moves to state 2 and kinds 3, 4 and 6 move back to state
     * 0.
     */
    private static int[] nextLexState = {-1, 2, -1, 0, 0, -1, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1};
    /**
     * One bit per kind, tested as word kind >> 6 and bit kind & 63, marking the kinds that
     * nextToken hands back to its caller.
     */
    private static long[] returnTokenMask = new long[]{4503585198833601L};
    /**
     * Kinds that are matched but not returned; nextToken drops them from the output and starts a
     * new token.
     */
    private static long[] ignoredKindMask = new long[]{56L};
    /**
     * Among the dropped kinds, those still built as tokens and chained onto the next returned
     * token. It holds the same value as ignoredKindMask, so every dropped kind is kept in that
     * chain.
     */
    private static long[] emittedKindMask = new long[]{56L};
    /**
     * Source of characters, positions and matched text, set once by the constructor.
     */
    TokenCharStream charStream;
    /**
     * Bitmask table for characters whose high byte is not zero, indexed by high byte >> 6 with bit
     * high byte & 63; only testCharClass reads it.
     */
    private static long[] lexMasks = new long[]{-2L, -1L, -1L, -1L};
    /**
     * Bitmask table for characters 128 to 255, indexed by (char & 255) >> 6. The first two words
     * would cover 0 to 127, and they stay zero because those characters are tested elsewhere.
     */
    private static long[] lexMasksWide = new long[]{0L, 0L, -1L, -1L};
    /**
     * Generation stamp for each of the 81 states, written by addState and cleared by
     * resetGeneration.
     */
    private final int[] kindStamp = new int[81];
    /**
     * Two halves of 81 slots, holding the current and next state sets of runNfa; runNfaCompact
     * uses only the first 11 slots of each half.
     */
    private final int[] nextStateSet = new int[162];
    private final StringBuilder imageBuffer = new StringBuilder();
    private StringBuilder currentBuffer;
    private int consumedCount;
    /**
     * Character under examination in the current scanning step. Each scanner reads the next one
     * into it before deciding, so after a scan it usually holds one character past the match.
     */
    private int currentChar;
    /**
     * Fixed image per kind, filled in the static block; a null entry means makeToken takes the
     * scanned text from charStream instead.
     */
    private static String[] tokenImage2;
    // Maps a partially matched keyword to the NFA state that continues it.
    private final int stepDfa(int state, long active) {
        // state is the index of the last character read on the keyword path (0 = one character),
        // and active holds the keywords still possible. When that prefix is also a word, it
        // records kind 31 and returns the state to resume from; -1 means nothing can continue.
        // Example: "an" then end of input calls stepDfa(1, bit 24), which records kind 31 at index
        // 1.
        switch (state) {
            case 0:
                // Bit 11 resumes at state 75 instead of 20, so besides a longer word the automaton
                // can still reach kind 16 from that prefix.
                if ((active & 2048) != 0L) {
                    matchKind = 31;
                    return 75;
                } else if ((active & 0x1fcf300L) != 0L) {
                    matchKind = 31;
                    return 20;
                } else if ((active & 2) != 0L) {
                    matchKind = 46;
                    return 0;
                } else if ((active & 17179869184L) != 0L) {
                    return 33;
                }    return -1;
            case 1:
                if ((active & 0x17c7000L) != 0L) {
                    // The guard keeps a keyword already recorded at this same length instead of
                    // overwriting it with kind 31.
                    if (matchLength != 1) {
                        matchKind = 31;
                        matchLength = 1;
                    }    return 20;
                } else if ((active & 2048) != 0L) {
                    if (matchLength != 1) {
                        matchKind = 31;
                        matchLength = 1;
                    }    return 74;
                } else if ((active & 0x808300L) != 0L) {
                    return 20;
                }    return -1;
            case 2:
                // Failure at the fourth character: prefixes that are not themselves keywords
                // record kind 31 at index 2, while the bits in the second group return 20 and keep
                // any keyword recorded at index 2, such as kind 20 for "var".
                if ((active & 0xc5200L) != 0L) {
                    if (matchLength != 2) {
                        matchKind = 31;
                        matchLength = 2;
                    }    return 20;
                } else if ((active & 0x1702000L) != 0L) {
                    return 20;
                } else if ((active & 2048) != 0L) {
                    if (matchLength != 2) {
                        matchKind = 31;
                        matchLength = 2;
                    }    return 70;
                }    return -1;
            // Failure at the fifth character: only the paths of kinds 12 and 19 (bits 12 and 19 in
            // 528384) record kind 31 at index 3.
            case 3:
                if ((active & 528384) != 0L) {
                    matchKind = 31;
                    matchLength = 3;
                    return 20;
                } else if ((active & 2048) != 0L) {
                    return 71;
                } else if ((active & 0x244200L) != 0L) {
                    return 20;
                }    return -1;
            default:
                return -1;
        }
    }

    /**
     * Resumes in the automaton at the state stepDfa chose, at position state + 1 where currentChar
     * sits. When stepDfa returns -1, runNfa processes no state and just returns state + 2, the
     * number of characters read.
     */
    private final int stepDfaNext(int state, long active) {
        return this.runNfa(this.stepDfa(state, active), state + 1);
    }

    /**
     * Records a match ending at index length without reading further, and returns length + 1, the
     * number of characters scanned.
     */
    private int recordMatch(int length, int kind) {
        this.matchKind = kind;
        this.matchLength = length;
        return length + 1;
    }

    /**
     * Reads the second character and narrows the keyword bits of active by its letter, matched in
     * either case. It returns the number of characters scanned, with matchKind and matchLength
     * holding the best match. Example: "if" reaches case 'f' with bit 15, records kind 15 at index
     * 1, then continues from state 20 in case more word characters follow.
     */
    private int dispatchFirstChar(long active) {
        try {
            this.currentChar = this.charStream.advanceChar();
        } catch (IOException e) {
            this.stepDfa(0, active);
            return 1;
        }

        switch (this.currentChar) {
            case 42:
                if ((active & 2) != 0L) {
                    return this.recordMatch(1, 1);
                }
                break;
            case 65:
            case 97:
                return this.dispatchSecondChar(active, 3149824L);
            case 70:
            case 102:
                if ((active & 32768) != 0L) {
                    return this.recordMatchAndAdvance(1, 15, 20);
                }
                break;
            case 72:
            case 104:
                return this.dispatchSecondChar(active, 524288L);
            case 76:
            case 108:
                return this.dispatchSecondChar(active, 2048L);
            case 78:
            case 110:
                return this.dispatchSecondChar(active, 16777216L);
            case 79:
            case 111:
                // 'o' completes the two-letter keyword of kind 8 when bit 8 is active, but
                // scanning continues because kinds 9, 13, 14 and 22 share an 'o' second letter.
                if ((active & 256) != 0L) {
                    this.matchKind = 8;
                    this.matchLength = 1;
                }
                return this.dispatchSecondChar(active, 4219392L);
            case 82:
            case 114:
                // 'r' completes kind 23 when its bit is set; otherwise it is the second letter of
                // kind 18 and goes one level deeper.
                if ((active & 8388608) != 0L) {
                    return this.recordMatchAndAdvance(1, 23, 20);
                }
                return this.dispatchSecondChar(active, 262144L);
            default:
                // Any other second character ends every keyword path here; stepDfaNext decides
                // between a word and other automaton matches from this character on.
                return this.stepDfaNext(0, active);
        }

        return this.stepDfaNext(0, active);
    }

    /**
     * The same pattern one character deeper: mask holds the keywords this letter allows, and
     * masked = mask & active drops those already ruled out. When nothing is left, the automaton
     * resumes from stepDfa state 0 at the character just read, which no keyword has consumed.
     */
    private int dispatchSecondChar(long active, long mask) {
        long masked;
        if ((masked = mask & active) == 0L) {
            return this.stepDfaNext(0, active);
        } else {
            try {
                this.currentChar = this.charStream.advanceChar();
            } catch (IOException e) {
                // End of input after two characters.
                this.stepDfa(1, masked);
                return 2;
            }

            switch (this.currentChar) {
                case 68:
                case 100:
                    // 'd' completes the three-letter kind 24 ("and").
                    if ((masked & 16777216) != 0L) {
                        return this.recordMatchAndAdvance(2, 24, 20);
                    }
                    break;
                case 73:
                case 105:
                    return this.dispatchThirdChar(masked, 524288L);
                case 76:
                case 108:
                    return this.dispatchThirdChar(masked, 4096L);
                case 78:
                case 110:
                    return this.dispatchThirdChar(masked, 512L);
                case 82:
                case 114:
                    // 'r' completes kind 13 ("for"). On the other path it records kind 20 ("var")
                    // at index 2 and still tries kind 21, which needs '$' next; if that fails, the
                    // recorded kind 20 stands.
                    if ((masked & 8192) != 0L) {
                        return this.recordMatchAndAdvance(2, 13, 20);
                    }

                    if ((masked & 1048576) != 0L) {
                        this.matchKind = 20;
                        this.matchLength = 2;
                    }

                    return this.dispatchThirdChar(masked, 2097152L);
                case 83:
                case 115:
                    return this.dispatchThirdChar(masked, 2048L);
                case 84:
                case 116:
                    // 't' completes kind 22 ("not"); otherwise it is the third letter of kind 14.
                    if ((masked & 4194304) != 0L) {
                        return this.recordMatchAndAdvance(2, 22, 20);
                    }

                    return this.dispatchThirdChar(masked, 16384L);
                case 85:
                case 117:
                    return this.dispatchThirdChar(masked, 262144L);
                default:
                    return this.stepDfaNext(1, masked);
            }

            return this.stepDfaNext(1, masked);
        }
    }

    /**
     * Examines the fourth character for the keywords that survived three letters, with the same
     * masking and fallback as dispatchSecondChar.
     */
    private int dispatchThirdChar(long active, long mask) {
        long masked;
        if ((masked = mask & active) == 0L) {
            return this.stepDfaNext(1, active);
        } else {
            try {
                this.currentChar = this.charStream.advanceChar();
            } catch (IOException e) {
                // End of input after three characters: stepDfa keeps a recorded keyword such as
                // kind 20, or records kind 31.
                this.stepDfa(2, masked);
                return 3;
            }

            switch (this.currentChar) {
                case 36:
                    // '$' after "var" gives kind 21 of four characters, still open to extension
                    // through state 20.
                    if ((masked & 2097152) != 0L) {
                        return this.recordMatchAndAdvance(3, 21, 20);
                    }
                    break;
                case 69:
                case 101:
                    // 'e' ends three four-letter keywords, and masked has at most one of their
                    // bits. Kind 11 continues from state 71 instead of 20, so the automaton can
                    // still extend "else" to kind 10.
                    if ((masked & 512) != 0L) {
                        return this.recordMatchAndAdvance(3, 9, 20);
                    }

                    if ((masked & 2048) != 0L) {
                        return this.recordMatchAndAdvance(3, 11, 71);
                    }

                    if ((masked & 262144) != 0L) {
                        return this.recordMatchAndAdvance(3, 18, 20);
                    }
                    break;
                case 76:
                case 108:
                    // 'l' and 's' lead to the only five-letter keywords, kinds 19 and 12.
                    return this.dispatchFourthChar(masked, 524288L);
                case 79:
                case 111:
                    // 'o' completes kind 14 ("goto").
                    if ((masked & 16384) != 0L) {
                        return this.recordMatchAndAdvance(3, 14, 20);
                    }
                    break;
                case 83:
                case 115:
                    return this.dispatchFourthChar(masked, 4096L);
                default:
                    return this.stepDfaNext(2, masked);
            }

            return this.stepDfaNext(2, masked);
        }
    }

    /**
     * Examines the fifth character for the two five-letter keywords of kinds 12 and 19.
     */
    private int dispatchFourthChar(long active, long mask) {
        long masked;
        if ((masked = mask & active) == 0L) {
            return this.stepDfaNext(2, active);
        } else {
            try {
                this.currentChar = this.charStream.advanceChar();
            } catch (IOException e) {
                this.stepDfa(3, masked);
                return 4;
            }

            switch (this.currentChar) {
                case 69:
                case 101:
                    // When neither bit is set, this case falls through to default, so the fifth
                    // character still goes to the automaton through stepDfa state 3.
                    if ((masked & 4096) != 0L) {
                        return this.recordMatchAndAdvance(4, 12, 20);
                    }

                    if ((masked & 524288) != 0L) {
                        return this.recordMatchAndAdvance(4, 19, 20);
                    }
                default:
                    return this.stepDfaNext(3, masked);
            }
        }
    }

    /**
     * Records kind at index length, then reads one more character and lets the automaton from
     * state extend the match. Because runNfa replaces the match at every longer position, with
     * state 20 "ifx" becomes one kind 31 token of three characters. At end of input it returns
     * length + 1.
     */
    private int recordMatchAndAdvance(int length, int kind, int state) {
        this.matchKind = kind;
        this.matchLength = length;

        try {
            this.currentChar = this.charStream.advanceChar();
        } catch (IOException e) {
            return length + 1;
        }

        return this.runNfa(state, length + 1);
    }

    // Simulates the default-state NFA from the given start state; returns the position reached.
    private int runNfa(int state, int pos) {
        // The two halves [0, 81) and [81, 162) of nextStateSet alternate as the current and next
        // sets. Current states are read from remaining - 1 down to oldCount, and new states are
        // written from nextCount. The first step reads only slot 0 and writes from 81.
        int oldCount = 0;
        this.nextCount = 81;
        int remaining = 1;
        this.nextStateSet[0] = state;
        // Lowest kind accepted at the current position; when several states accept the same text,
        // the lower kind number wins. Integer.MAX_VALUE means none.
        int best = Integer.MAX_VALUE;

        while (true) {
            // A fresh stamp for each character lets addState skip states already queued in this
            // step; before the counter reaches Integer.MAX_VALUE, resetGeneration restarts it from
            // the bottom of the int range.
            if (++this.generation == Integer.MAX_VALUE) {
                this.resetGeneration();
            }
            // Characters 0 to 63 are tested as bit = 1L << c against 64-bit class masks:
            // 0x100001200L is tab, form feed and space, 0x2400L is line feed and carriage return,
            // and 0x3ff000000000000L is the digits.
            if (this.currentChar < 64) {
                long bit = 1L << this.currentChar;
                do {
                    switch (this.nextStateSet[--remaining]) {
                        case 0:
                            // After a single '/', a blank makes kind 46 of two characters, and a
                            // second '/' starts kind 4 by queueing states 1, 2 and 4 from
                            // followSets[23..25].
                            if ((0x100001200L & bit) != 0L) {
                                if (best > 46) {
                                    best = 46;
                                }
                            } else if (this.currentChar == 47) {
                                if (best > 4) {
                                    best = 4;
                                }

                                this.addFollowRange(23, 25);
                            }
                            break;
                        case 1:
                            // Inside kind 4, any character other than a line break keeps the match
                            // going and requeues the same states. States 2, 4 and 3 accept the
                            // line break itself, with CR LF passing through 4 and then 3, so the
                            // break ends up inside the token.
                            if ((~0x2400L & bit) != 0L) {
                                if (best > 4) {
                                    best = 4;
                                }

                                this.addFollowRange(23, 25);
                            }
                            break;
                        case 2:
                            if ((0x2400L & bit) != 0L && best > 4) {
                                best = 4;
                            }
                            break;
                        case 3:
                            if (this.currentChar == 10 && best > 4) {
                                best = 4;
                            }
                            break;
                        case 4:
                            if (this.currentChar == 13) {
                                this.nextStateSet[this.nextCount++] = 3;
                            }
                            break;
                        case 5:
                            if (this.currentChar == 47) {
                                this.nextStateSet[this.nextCount++] = 0;
                            }
                            break;
                        case 6:
                            // Start state for lexical state 0. Its groups are tested
                            // independently, so one character can begin several candidates at
                            // once. Any non-blank character is at least kind 50, the highest
                            // number, so it loses to every other kind of equal length. A blank
                            // alone is kind 5 and also queues followSets[0..12], which let
                            // operators and more blanks follow it.
                            if ((~0x100001200L & bit) != 0L) {
                                if (best > 50) {
                                    best = 50;
                                }
                            } else if ((0x100001200L & bit) != 0L) {
                                if (best > 5) {
                                    best = 5;
                                }

                                this.addFollowRange(0, 12);
                            }

                            // Word characters start kind 31 at state 20. A digit also starts kind
                            // 25 below, which is the lower number, so "12" ends as kind 25 even
                            // though state 20 accepts it too.
                            if ((0x3ff403000000000L & bit) != 0L) {
                                if (best > 31) {
                                    best = 31;
                                }

                                this.addState(20);
                            } else if ((0x2400L & bit) != 0L) {
                                if (best > 6) {
                                    best = 6;
                                }
                            } else if (this.currentChar == 47) {
                                if (best > 46) {
                                    best = 46;
                                }

                                this.nextStateSet[this.nextCount++] = 43;
                            } else if (this.currentChar == 42) {
                                // Single-character operators record their kind at once, and each
                                // queues a state that accepts one following blank under the same
                                // kind, so the token may include that blank.
                                if (best > 45) {
                                    best = 45;
                                }

                                this.nextStateSet[this.nextCount++] = 41;
                            } else if (this.currentChar == 45) {
                                if (best > 44) {
                                    best = 44;
                                }

                                this.nextStateSet[this.nextCount++] = 39;
                            } else if (this.currentChar == 43) {
                                if (best > 43) {
                                    best = 43;
                                }

                                this.nextStateSet[this.nextCount++] = 37;
                            } else if (this.currentChar == 33) {
                                this.nextStateSet[this.nextCount++] = 33;
                            } else if (this.currentChar == 62) {
                                // '>' and '<' only queue states 30 and 27 here, which lead to the
                                // two-character kinds 41 and 40 when '=' follows; the
                                // single-character kinds 36 and 37 come from the next group.
                                this.nextStateSet[this.nextCount++] = 30;
                            } else if (this.currentChar == 60) {
                                this.nextStateSet[this.nextCount++] = 27;
                            } else if (this.currentChar == 61) {
                                if (best > 39) {
                                    best = 39;
                                }

                                this.nextStateSet[this.nextCount++] = 26;
                            } else if (this.currentChar == 35) {
                                this.addState(13);
                            }

                            // A digit queues the fraction and exponent states in
                            // followSets[13..19], which lead to kind 29.
                            if ((0x3ff000000000000L & bit) != 0L) {
                                this.addFollowRange(13, 19);
                            } else if (this.currentChar == 60) {
                                if (best > 37) {
                                    best = 37;
                                }

                                this.nextStateSet[this.nextCount++] = 24;
                            } else if (this.currentChar == 62) {
                                if (best > 36) {
                                    best = 36;
                                }

                                this.nextStateSet[this.nextCount++] = 22;
                            } else if (this.currentChar == 46) {
                                // '.' queues state 15, where a digit after the dot gives kind 29.
                                this.addState(15);
                            } else if (this.currentChar == 13) {
                                this.nextStateSet[this.nextCount++] = 7;
                            } else if (this.currentChar == 47) {
                                this.nextStateSet[this.nextCount++] = 0;
                            }

                            // A digit from 1 to 9 starts kind 25, which states 10 and 11 extend. A
                            // leading '0' instead queues 65, 66 and 11, the 'x' prefix, octal
                            // digits and the suffix.
                            if ((0x3fe000000000000L & bit) != 0L) {
                                if (best > 25) {
                                    best = 25;
                                }

                                this.addStatePair(10, 11);
                            } else if (this.currentChar == 48) {
                                if (best > 25) {
                                    best = 25;
                                }

                                this.addFollowRange(20, 22);
                            }
                            break;
                        case 7:
                            if (this.currentChar == 10 && best > 6) {
                                best = 6;
                            }
                            break;
                        case 8:
                            if (this.currentChar == 13) {
                                this.nextStateSet[this.nextCount++] = 7;
                            }
                            break;
                        case 9:
                            if ((0x3fe000000000000L & bit) != 0L) {
                                if (best > 25) {
                                    best = 25;
                                }

                                this.addStatePair(10, 11);
                            }
                            break;
                        case 10:
                            // Digit loop for kind 25; state 11 accepts a trailing 'L' or 'l'.
                            if ((0x3ff000000000000L & bit) != 0L) {
                                if (best > 25) {
                                    best = 25;
                                }

                                this.addStatePair(10, 11);
                            }
                            break;
                        case 12:
                            if (this.currentChar == 35) {
                                this.addState(13);
                            }
                            break;
                        case 13:
                            // Hexadecimal digit loop after '#' or "0x", ending kind 25 at each
                            // digit.
                            if ((0x3ff000000000000L & bit) != 0L) {
                                if (best > 25) {
                                    best = 25;
                                }

                                this.addStatePair(13, 11);
                            }
                            break;
                        case 14:
                            if (this.currentChar == 46) {
                                this.addState(15);
                            }
                            break;
                        case 15:
                            // Digits after '.' make kind 29; followSets[26..28] then allow more
                            // digits (15), an exponent (16) and a suffix (19).
                            if ((0x3ff000000000000L & bit) != 0L) {
                                if (best > 29) {
                                    best = 29;
                                }

                                this.addFollowRange(26, 28);
                            }
                            break;
                        case 17:
                            // Optional '+' or '-' sign after the exponent letter, followed by its
                            // digits in state 18.
                            if ((0x280000000000L & bit) != 0L) {
                                this.addState(18);
                            }
                            break;
                        case 18:
                            if ((0x3ff000000000000L & bit) != 0L) {
                                if (best > 29) {
                                    best = 29;
                                }

                                this.addStatePair(18, 19);
                            }
                            break;
                        case 20:
                        case 70:
                            // Word loop: each further word character extends kind 31. Here
                            // 0x3ff403000000000L adds digits and a few punctuation characters to
                            // the letters tested in the upper block.
                            if ((0x3ff403000000000L & bit) != 0L) {
                                if (best > 31) {
                                    best = 31;
                                }

                                this.addState(20);
                            }
                            break;
                        case 21:
                            if (this.currentChar == 62) {
                                if (best > 36) {
                                    best = 36;
                                }

                                this.nextStateSet[this.nextCount++] = 22;
                            }
                            break;
                        case 22:
                            // This state and the similar ones below accept one trailing blank
                            // under the kind of the operator just matched.
                            if ((0x100001200L & bit) != 0L && best > 36) {
                                best = 36;
                            }
                            break;
                        case 23:
                            if (this.currentChar == 60) {
                                if (best > 37) {
                                    best = 37;
                                }

                                this.nextStateSet[this.nextCount++] = 24;
                            }
                            break;
                        case 24:
                            if ((0x100001200L & bit) != 0L && best > 37) {
                                best = 37;
                            }
                            break;
                        case 25:
                            if (this.currentChar == 61) {
                                if (best > 39) {
                                    best = 39;
                                }

                                this.nextStateSet[this.nextCount++] = 26;
                            }
                            break;
                        case 26:
                            if ((0x100001200L & bit) != 0L && best > 39) {
                                best = 39;
                            }
                            break;
                        case 27:
                            if (this.currentChar == 61) {
                                if (best > 40) {
                                    best = 40;
                                }

                                this.nextStateSet[this.nextCount++] = 28;
                            }
                            break;
                        case 28:
                            if ((0x100001200L & bit) != 0L && best > 40) {
                                best = 40;
                            }
                            break;
                        case 29:
                            if (this.currentChar == 60) {
                                this.nextStateSet[this.nextCount++] = 27;
                            }
                            break;
                        case 30:
                            if (this.currentChar == 61) {
                                if (best > 41) {
                                    best = 41;
                                }

                                this.nextStateSet[this.nextCount++] = 31;
                            }
                            break;
                        case 31:
                            if ((0x100001200L & bit) != 0L && best > 41) {
                                best = 41;
                            }
                            break;
                        case 32:
                            if (this.currentChar == 62) {
                                this.nextStateSet[this.nextCount++] = 30;
                            }
                            break;
                        case 33:
                            if (this.currentChar == 61) {
                                if (best > 42) {
                                    best = 42;
                                }

                                this.nextStateSet[this.nextCount++] = 34;
                            }
                            break;
                        case 34:
                            if ((0x100001200L & bit) != 0L && best > 42) {
                                best = 42;
                            }
                            break;
                        case 35:
                            if (this.currentChar == 33) {
                                this.nextStateSet[this.nextCount++] = 33;
                            }
                            break;
                        case 36:
                            if (this.currentChar == 43) {
                                if (best > 43) {
                                    best = 43;
                                }

                                this.nextStateSet[this.nextCount++] = 37;
                            }
                            break;
                        case 37:
                            if ((0x100001200L & bit) != 0L && best > 43) {
                                best = 43;
                            }
                            break;
                        case 38:
                            if (this.currentChar == 45) {
                                if (best > 44) {
                                    best = 44;
                                }

                                this.nextStateSet[this.nextCount++] = 39;
                            }
                            break;
                        case 39:
                            if ((0x100001200L & bit) != 0L && best > 44) {
                                best = 44;
                            }
                            break;
                        case 40:
                            if (this.currentChar == 42) {
                                if (best > 45) {
                                    best = 45;
                                }

                                this.nextStateSet[this.nextCount++] = 41;
                            }
                            break;
                        case 41:
                            if ((0x100001200L & bit) != 0L && best > 45) {
                                best = 45;
                            }
                            break;
                        case 42:
                            if (this.currentChar == 47) {
                                if (best > 46) {
                                    best = 46;
                                }

                                this.nextStateSet[this.nextCount++] = 43;
                            }
                            break;
                        case 43:
                            if ((0x100001200L & bit) != 0L && best > 46) {
                                best = 46;
                            }
                            break;
                        case 45:
                            if ((0x100001200L & bit) != 0L && best > 47) {
                                best = 47;
                            }
                            break;
                        case 48:
                            if ((~0x100001200L & bit) != 0L && best > 50) {
                                best = 50;
                            }
                            break;
                        case 49:
                            if ((0x3ff000000000000L & bit) != 0L) {
                                this.addFollowRange(13, 19);
                            }
                            break;
                        case 50:
                            if ((0x3ff000000000000L & bit) != 0L) {
                                this.addStatePair(50, 51);
                            }
                            break;
                        case 51:
                            if (this.currentChar == 46) {
                                if (best > 29) {
                                    best = 29;
                                }

                                this.addFollowRange(29, 31);
                            }
                            break;
                        case 52:
                            if ((0x3ff000000000000L & bit) != 0L) {
                                if (best > 29) {
                                    best = 29;
                                }

                                this.addFollowRange(29, 31);
                            }
                            break;
                        case 54:
                            if ((0x280000000000L & bit) != 0L) {
                                this.addState(55);
                            }
                            break;
                        case 55:
                            if ((0x3ff000000000000L & bit) != 0L) {
                                if (best > 29) {
                                    best = 29;
                                }

                                this.addStatePair(55, 19);
                            }
                            break;
                        case 56:
                            if ((0x3ff000000000000L & bit) != 0L) {
                                this.addStatePair(56, 57);
                            }
                            break;
                        case 58:
                            if ((0x280000000000L & bit) != 0L) {
                                this.addState(59);
                            }
                            break;
                        case 59:
                            if ((0x3ff000000000000L & bit) != 0L) {
                                if (best > 29) {
                                    best = 29;
                                }

                                this.addStatePair(59, 19);
                            }
                            break;
                        case 60:
                            if ((0x3ff000000000000L & bit) != 0L) {
                                this.addFollowRange(32, 34);
                            }
                            break;
                        case 62:
                            if ((0x280000000000L & bit) != 0L) {
                                this.addState(63);
                            }
                            break;
                        case 63:
                            if ((0x3ff000000000000L & bit) != 0L) {
                                this.addStatePair(63, 19);
                            }
                            break;
                        case 64:
                            if (this.currentChar == 48) {
                                if (best > 25) {
                                    best = 25;
                                }

                                this.addFollowRange(20, 22);
                            }
                            break;
                        case 66:
                            if ((0xff000000000000L & bit) != 0L) {
                                if (best > 25) {
                                    best = 25;
                                }

                                this.addStatePair(66, 11);
                            }
                            break;
                        case 67:
                            if ((0x100001200L & bit) != 0L) {
                                if (best > 5) {
                                    best = 5;
                                }

                                this.addFollowRange(0, 12);
                            }
                            break;
                        case 68:
                            if ((0x100001200L & bit) != 0L) {
                                this.addStatePair(68, 5);
                            }
                            break;
                        case 71:
                            // After "else" (kind 11), a word character continues kind 31 and the
                            // break skips the blank test. A single blank leads to state 73, which
                            // waits for 'i'.
                            if ((0x3ff403000000000L & bit) != 0L) {
                                if (best > 31) {
                                    best = 31;
                                }

                                this.addState(20);
                                break;
                            }

                            if ((0x100001200L & bit) != 0L) {
                                this.nextStateSet[this.nextCount++] = 73;
                            }
                            break;
                        case 74:
                            if ((0x3ff403000000000L & bit) != 0L) {
                                if (best > 31) {
                                    best = 31;
                                }

                                this.addState(20);
                            }
                            break;
                        case 75:
                            if ((0x3ff403000000000L & bit) != 0L) {
                                if (best > 31) {
                                    best = 31;
                                }

                                this.addState(20);
                            }
                            break;
                        case 77:
                            if ((0x100001200L & bit) != 0L) {
                                this.nextStateSet[this.nextCount++] = 79;
                            }
                            break;
                        default:
                            break;
                    }
                } while (remaining != oldCount);
            } else if (this.currentChar < 128) {
                // Characters 64 to 127 use bit c & 63. Letter masks here set bits n and n + 32
                // together, the upper- and lower-case forms, so 0x2000000020L tests both 'E' and
                // 'e'.
                long bit = 1L << (this.currentChar & 63);
                do {
                    switch (this.nextStateSet[--remaining]) {
                        case 1:
                            if (best > 4) {
                                best = 4;
                            }

                            this.addStateRange(23, 25);
                            break;
                        case 6:
                            // Any character from 64 to 127 is at least kind 50, and letters also
                            // start a kind 31 word.
                            if (best > 50) {
                                best = 50;
                            }

                            if ((0x47fffffeaffffffeL & bit) != 0L) {
                                if (best > 31) {
                                    best = 31;
                                }

                                this.addState(20);
                            }

                            if ((0x2000000020L & bit) != 0L) {
                                this.addStateRange(37, 38);
                            } else if ((0x200000002000L & bit) != 0L) {
                                // 'm' or 'M' begins the three-letter kind 47 through states 46, 44
                                // and then 45, which accepts one trailing blank.
                                this.nextStateSet[this.nextCount++] = 46;
                            }
                            break;
                        case 11:
                            // A trailing 'L' or 'l' after digits completes kind 25.
                            if ((0x100000001000L & bit) != 0L && best > 25) {
                                best = 25;
                            }
                            break;
                        case 13:
                            // Hexadecimal letters 'A' to 'F' in either case continue kind 25.
                            if ((0x7e0000007eL & bit) != 0L) {
                                if (best > 25) {
                                    best = 25;
                                }

                                this.addStatePair(13, 11);
                            }
                            break;
                        case 16:
                            if ((0x2000000020L & bit) != 0L) {
                                this.addStateRange(39, 40);
                            }
                            break;
                        case 19:
                            // Suffix letter after a fraction or exponent completes kind 29.
                            if ((0x5000000050L & bit) != 0L && best > 29) {
                                best = 29;
                            }
                            break;
                        case 20:
                            if ((0x47fffffeaffffffeL & bit) != 0L) {
                                if (best > 31) {
                                    best = 31;
                                }

                                this.addState(20);
                            }
                            break;
                        case 44:
                            if ((0x1000000010L & bit) != 0L) {
                                if (best > 47) {
                                    best = 47;
                                }

                                this.nextStateSet[this.nextCount++] = 45;
                            }
                            break;
                        case 46:
                            if ((0x800000008000L & bit) != 0L) {
                                this.nextStateSet[this.nextCount++] = 44;
                            }
                            break;
                        case 47:
                            if ((0x200000002000L & bit) != 0L) {
                                this.nextStateSet[this.nextCount++] = 46;
                            }
                            break;
                        case 48:
                            if (best > 50) {
                                best = 50;
                            }
                            break;
                        case 53:
                            if ((0x2000000020L & bit) != 0L) {
                                this.addStateRange(41, 42);
                            }
                            break;
                        case 57:
                            if ((0x2000000020L & bit) != 0L) {
                                this.addStateRange(43, 44);
                            }
                            break;
                        case 61:
                            if ((0x2000000020L & bit) != 0L) {
                                this.addStateRange(45, 46);
                            }
                            break;
                        case 65:
                            // 'x' or 'X' after a leading '0' switches to the hexadecimal loop in
                            // state 13.
                            if ((0x100000001000000L & bit) != 0L) {
                                this.addState(13);
                            }
                            break;
                        case 69:
                            if ((0x2000000020L & bit) != 0L) {
                                this.addStateRange(37, 38);
                            }
                            break;
                        case 70:
                            if ((0x47fffffeaffffffeL & bit) != 0L) {
                                if (best > 31) {
                                    best = 31;
                                }

                                this.addState(20);
                            }

                            if ((0x2000000020L & bit) != 0L) {
                                this.addStateRange(35, 36);
                            }
                            break;
                        case 71:
                            if ((0x47fffffeaffffffeL & bit) != 0L) {
                                if (best > 31) {
                                    best = 31;
                                }

                                this.addState(20);
                            }

                            // 'i' right after "else" goes straight to state 72, so "elseif" and
                            // "else if" with one blank both reach kind 10 at the 'f'.
                            if ((0x20000000200L & bit) != 0L) {
                                this.nextStateSet[this.nextCount++] = 72;
                            }
                            break;
                        case 72:
                            // 'f' completes kind 10, which beats the kind 31 word of the same
                            // length because 10 is lower.
                            if ((0x4000000040L & bit) != 0L && best > 10) {
                                best = 10;
                            }
                            break;
                        case 73:
                            if ((0x20000000200L & bit) != 0L) {
                                this.nextStateSet[this.nextCount++] = 72;
                            }
                            break;
                        case 74:
                            if ((0x47fffffeaffffffeL & bit) != 0L) {
                                if (best > 31) {
                                    best = 31;
                                }

                                this.addState(20);
                            }

                            // After "el" reached by the automaton, 's' leads to state 70, where
                            // 'e' queues 71 and 73 for the kind 10 forms.
                            if ((0x8000000080000L & bit) != 0L) {
                                this.nextStateSet[this.nextCount++] = 70;
                            }
                            break;
                        case 75:
                            if ((0x47fffffeaffffffeL & bit) != 0L) {
                                if (best > 31) {
                                    best = 31;
                                }

                                this.addState(20);
                            }

                            // After an 'e' that left the keyword paths, 'n' leads to 76 and 'l' to
                            // 74, each while still extending a kind 31 word.
                            if ((0x400000004000L & bit) != 0L) {
                                this.nextStateSet[this.nextCount++] = 76;
                            } else if ((0x100000001000L & bit) != 0L) {
                                this.nextStateSet[this.nextCount++] = 74;
                            }
                            break;
                        case 76:
                            if ((0x1000000010L & bit) != 0L) {
                                // 'd' after "en" queues 77 (one blank) and 79 (expects 'i'), so
                                // "endif" and "end if" both reach kind 16 in state 78.
                                this.addStateRange(47, 48);
                            }
                            break;
                        case 78:
                            if ((0x4000000040L & bit) != 0L && best > 16) {
                                best = 16;
                            }
                            break;
                        case 79:
                            if ((0x20000000200L & bit) != 0L) {
                                this.nextStateSet[this.nextCount++] = 78;
                            }
                            break;
                        case 80:
                            if ((0x400000004000L & bit) != 0L) {
                                this.nextStateSet[this.nextCount++] = 76;
                            }
                            break;
                        default:
                            break;
                    }
                } while (remaining != oldCount);
            } else {
                // From 128 up, the character is split into a high byte and a low byte group for
                // testCharClass; for example, 0x00E9 gives hiByte 0, lowGroup 3 and lowBit 1L <<
                // 41. Only states 1 (inside kind 4) and 6 (kind 50) accept such characters.
                int hiByte;
                int group = (hiByte = this.currentChar >> 8) >> 6;
                long bit = 1L << (hiByte & 63);
                int lowGroup = (this.currentChar & 255) >> 6;
                long lowBit = 1L << (this.currentChar & 63);
                do {
                    switch (this.nextStateSet[--remaining]) {
                        case 1:
                            if (testCharClass(hiByte, group, lowGroup, bit, lowBit)) {
                                if (best > 4) {
                                    best = 4;
                                }

                                this.addStateRange(23, 25);
                            }
                            break;
                        case 6:
                            if (testCharClass(hiByte, group, lowGroup, bit, lowBit) && best > 50) {
                                best = 50;
                            }
                            break;
                        default:
                            break;
                    }
                } while (remaining != oldCount);
            }

            // After each character, the lowest accepted kind becomes the match ending at pos, so a
            // later and longer match always replaces an earlier one.
            if (best != Integer.MAX_VALUE) {
                this.matchKind = best;
                this.matchLength = pos;
                best = Integer.MAX_VALUE;
            }

            // Swaps the halves so that the states just written become the current set. Example:
            // after a first step that queued two states, remaining = 83, nextCount = 0 and
            // oldCount = 81, so slots 82 and 81 are read next. When no state was queued, remaining
            // equals oldCount and the scan returns one past the last position examined.
            ++pos;
            remaining = this.nextCount;
            this.nextCount = oldCount;
            oldCount = 81 - this.nextCount;
            if (remaining == oldCount) {
                return pos;
            }

            try {
                // End of input also stops the scan; the position returned already counts the last
                // character read.
                this.currentChar = this.charStream.advanceChar();
            } catch (IOException e) {
                return pos;
            }
        }
    }

    /**
     * Records kind 51 at the current matchLength and returns 1. Callers use the result both as a
     * character count and as the start state of runNfaCompact.
     */
    private final int recordFallbackMatch() {
        if (2L != 0L) {
            this.matchKind = 51;
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Lexical state 1 after a '/': end of input leaves the '/' as kind 51 of one character, '*'
     * goes to scanAfterStar, and any other character continues in runNfaCompact from state 1 at
     * position 1, where a second '/' starts kind 4.
     */
    private int scanAfterSlash() {
        try {
            this.currentChar = this.charStream.advanceChar();
        } catch (IOException e) {
            this.recordFallbackMatch();
            return 1;
        }

        switch (this.currentChar) {
            case 42:
                if (2L != 0L) {
                    return this.scanAfterStar();
                }
                break;
            default:
                return this.runNfaCompact(this.recordFallbackMatch(), 1);
        }

        return this.runNfaCompact(this.recordFallbackMatch(), 1);
    }

    private int scanAfterStar() {
        this.matchKind = 1;
        this.matchLength = 1;

        try {
            this.currentChar = this.charStream.advanceChar();
        } catch (IOException e) {
            return 2;
        }

        return this.runNfaCompact(10, 2);
    }

    // Simulates the NFA of the second lexical state; returns the position reached.
    private int runNfaCompact(int state, int pos) {
        // Same double-buffered scheme as runNfa, but with halves of 11 slots, [0, 11) and [11,
        // 22), and the states and kinds of lexical state 1.
        int oldCount = 0;
        this.nextCount = 11;
        int remaining = 1;
        this.nextStateSet[0] = state;
        int best = Integer.MAX_VALUE;
        while (true) {
            if (++this.generation == Integer.MAX_VALUE) {
                this.resetGeneration();
            }
            if (this.currentChar < 64) {
                long bit = 1L << this.currentChar;
                do {
                    switch (this.nextStateSet[--remaining]) {
                        case 0:
                            // Blanks have no kind of their own here. The loop through states 0 and
                            // 6 lets a later '/' start kind 4, so leading blanks end up inside
                            // that token.
                            if ((0x100001200L & bit) != 0L) {
                                this.addStatePair(0, 6);
                            }
                            break;
                        case 1:
                            // After '/', a character other than a line break extends kind 51, and
                            // a second '/' starts kind 4 with followSets[49..51], which hold
                            // states 2, 3 and 5.
                            if ((~0x2400L & bit) != 0L) {
                                if (best > 51) {
                                    best = 51;
                                }

                                this.addState(10);
                            }

                            if (this.currentChar == 47) {
                                if (best > 4) {
                                    best = 4;
                                }

                                this.addFollowRange(49, 51);
                            }
                            break;
                        case 2:
                            if ((~0x2400L & bit) != 0L) {
                                if (best > 4) {
                                    best = 4;
                                }

                                this.addFollowRange(49, 51);
                            }
                            break;
                        case 3:
                            if ((0x2400L & bit) != 0L && best > 4) {
                                best = 4;
                            }
                            break;
                        case 4:
                            if (this.currentChar == 10 && best > 4) {
                                best = 4;
                            }
                            break;
                        case 5:
                            if (this.currentChar == 13) {
                                this.nextStateSet[this.nextCount++] = 4;
                            }
                            break;
                        case 6:
                            if (this.currentChar == 47) {
                                this.nextStateSet[this.nextCount++] = 1;
                            }
                            break;
                        case 7:
                            // Start state: any character except a line break begins kind 51, which
                            // state 10 extends to the end of the line. A line break alone is kind
                            // 6, with CR LF passing through state 8, and kind 6 returns the lexer
                            // to state 0.
                            if ((~0x2400L & bit) != 0L) {
                                if (best > 51) {
                                    best = 51;
                                }

                                this.addState(10);
                            } else if ((0x2400L & bit) != 0L && best > 6) {
                                best = 6;
                            }

                            if ((0x100001200L & bit) != 0L) {
                                this.addStatePair(0, 6);
                            } else if (this.currentChar == 13) {
                                this.nextStateSet[this.nextCount++] = 8;
                            } else if (this.currentChar == 47) {
                                this.nextStateSet[this.nextCount++] = 1;
                            }
                            break;
                        case 8:
                            if (this.currentChar == 10 && best > 6) {
                                best = 6;
                            }
                            break;
                        case 9:
                            if (this.currentChar == 13) {
                                this.nextStateSet[this.nextCount++] = 8;
                            }
                            break;
                        case 10:
                            if ((~0x2400L & bit) != 0L) {
                                if (best > 51) {
                                    best = 51;
                                }

                                this.addState(10);
                            }
                            break;
                        default:
                            break;
                    }
                } while (remaining != oldCount);
            } else if (this.currentChar < 128) {
                // Characters 64 to 127 are never line breaks, so every state that accepts any
                // character except a line break takes them without a mask test.
                int ch = this.currentChar;
                do {
                    switch (this.nextStateSet[--remaining]) {
                        case 1:
                            if (best > 51) {
                                best = 51;
                            }

                            this.addState(10);
                            break;
                        case 2:
                            if (best > 4) {
                                best = 4;
                            }

                            this.addStateRange(49, 51);
                            break;
                        case 7:
                        case 10:
                            if (best > 51) {
                                best = 51;
                            }

                            this.addState(10);
                            break;
                        default:
                            break;
                    }
                } while (remaining != oldCount);
            } else {
                // Non-ASCII characters go through the same testCharClass check as in runNfa.
                int hiByte;
                int group = (hiByte = this.currentChar >> 8) >> 6;
                long bit = 1L << (hiByte & 63);
                int lowGroup = (this.currentChar & 255) >> 6;
                long lowBit = 1L << (this.currentChar & 63);
                do {
                    switch (this.nextStateSet[--remaining]) {
                        case 1:
                            if (testCharClass(hiByte, group, lowGroup, bit, lowBit)) {
                                if (best > 51) {
                                    best = 51;
                                }

                                this.addState(10);
                            }
                            break;
                        case 2:
                            if (testCharClass(hiByte, group, lowGroup, bit, lowBit)) {
                                if (best > 4) {
                                    best = 4;
                                }

                                this.addStateRange(49, 51);
                            }
                            break;
                        case 7:
                        case 10:
                            if (testCharClass(hiByte, group, lowGroup, bit, lowBit)) {
                                if (best > 51) {
                                    best = 51;
                                }

                                this.addState(10);
                            }
                            break;
                        default:
                            break;
                    }
                } while (remaining != oldCount);
            }

            // Keeps the longest match, exactly as in runNfa.
            if (best != Integer.MAX_VALUE) {
                this.matchKind = best;
                this.matchLength = pos;
                best = Integer.MAX_VALUE;
            }

            ++pos;
            remaining = this.nextCount;
            this.nextCount = oldCount;
            // oldCount flips between 11 and 0, mirroring the 81-slot arithmetic of runNfa.
            oldCount = 11 - this.nextCount;
            if (remaining == oldCount) {
                return pos;
            }

            try {
                this.currentChar = this.charStream.advanceChar();
            } catch (IOException e) {
                return pos;
            }
        }
    }

    /**
     * Lexical state 2 after '*': a following '/' completes kind 3 at index 1, which nextLexState
     * maps back to state 0. Otherwise it returns 2 with nothing recorded, and nextToken turns that
     * into kind 2 for the '*' alone. At end of input it returns 1.
     */
    private int scanTail() {
        try {
            this.currentChar = this.charStream.advanceChar();
        } catch (IOException e) {
            return 1;
        }

        switch (this.currentChar) {
            case 47:
                if (8L != 0L) {
                    return this.recordMatch(1, 3);
                }

                return 2;
            default:
                return 2;
        }
    }

    /**
     * Builds a Token for matchKind after nextToken has backed the stream up to the match end. The
     * image is the fixed one from tokenImage2 when present, otherwise the stream's current text,
     * and the positions come from charStream. previous and next are left for nextToken to set.
     */
    private Token makeToken() {
        String image;
        String fixed = (image = tokenImage2[this.matchKind]) == null ? this.charStream.getImage() : image;
        int beginLine = this.charStream.getBeginLine();
        int beginColumn = this.charStream.getBeginColumn();
        int endLine = this.charStream.getEndLine();
        int endColumn = this.charStream.getEndColumn();
        Token t;
        (t = Token.create(this.matchKind)).kind = this.matchKind;
        t.image = fixed;
        t.beginLine = beginLine;
        t.endLine = endLine;
        t.beginColumn = beginColumn;
        t.endColumn = endColumn;
        return t;
    }

    // Character class test for characters outside the ASCII range.
    private static final boolean testCharClass(int hiByte, int group, int lowGroup, long highMask, long lowMask) {
        // High byte 0 means characters 128 to 255, tested in lexMasksWide by lowGroup and lowMask;
        // other high bytes are tested in lexMasks by group and highMask. With these tables, every
        // high byte from 1 to 255 and every character from 128 to 255 tests true, because the only
        // clear bit, bit 0 of lexMasks[0], is high byte 0, which goes to the first case.
        switch (hiByte) {
            case 0:
                if ((lexMasksWide[lowGroup] & lowMask) != 0L) {
                    return true;
                } else {
                    return false;
                }
            default:
                if ((lexMasks[group] & highMask) != 0L) {
                    return true;
                } else {
                    return false;
                }
        }
    }

    /**
     * Returns the next token for the caller. The outer loop starts a token with readChar. The
     * inner loop rescans while a kind that is neither returned nor dropped has matched, so that
     * token keeps growing. Dropped kinds are gathered into a chain that hangs from the next
     * returned token.
     */
    public final Token nextToken() {
        // Most recent dropped token; the chain links through previous and next, and the returned
        // token's previous points to the last one.
        Token last = null;
        int length = 0;

        while (true) {
            try {
                // Any exception from readChar counts as end of input and yields a kind 0 token
                // with matchLength -1, linked after any dropped tokens.
                this.currentChar = this.charStream.readChar();
            } catch (Exception e) {
                this.matchKind = 0;
                this.matchLength = -1;
                Token token;
                (token = this.makeToken()).previous = last;
                return token;
            }

            this.currentBuffer = this.imageBuffer;
            this.currentBuffer.setLength(0);
            this.consumedCount = 0;

            while (true) {
                switch (this.lexState) {
                    case 0:
                        // Resets the match, so input that no scanner accepts leaves
                        // Integer.MAX_VALUE and ends in LexException.
                        this.matchKind = Integer.MAX_VALUE;
                        this.matchLength = 0;
                        // First-character dispatch: single-character symbols are recorded at index
                        // 0, '!' and keyword letters go to the keyword scanners with bit 1L <<
                        // kind for each keyword still possible, and every other character starts
                        // at automaton state 6. For example, 'v' passes 3145728, bits 20 and 21,
                        // for kinds 20 and 21.
                        switch (this.currentChar) {
                            case 33:
                                length = this.recordMatchAndAdvance(0, 34, 33);
                                break;
                            case 40:
                                length = this.recordMatch(0, 48);
                                break;
                            case 41:
                                length = this.recordMatch(0, 49);
                                break;
                            case 44:
                                length = this.recordMatch(0, 35);
                                break;
                            case 47:
                                length = this.dispatchFirstChar(2L);
                                break;
                            case 63:
                                length = this.recordMatch(0, 38);
                                break;
                            case 64:
                                length = this.recordMatch(0, 7);
                                break;
                            case 65:
                            case 97:
                                length = this.dispatchFirstChar(16777216L);
                                break;
                            case 68:
                            case 100:
                                length = this.dispatchFirstChar(768L);
                                break;
                            case 69:
                            case 101:
                                length = this.dispatchFirstChar(2048L);
                                break;
                            case 70:
                            case 102:
                                length = this.dispatchFirstChar(12288L);
                                break;
                            case 71:
                            case 103:
                                length = this.dispatchFirstChar(16384L);
                                break;
                            case 73:
                            case 105:
                                length = this.dispatchFirstChar(32768L);
                                break;
                            case 78:
                            case 110:
                                length = this.dispatchFirstChar(4194304L);
                                break;
                            case 79:
                            case 111:
                                length = this.dispatchFirstChar(8388608L);
                                break;
                            case 84:
                            case 116:
                                length = this.dispatchFirstChar(262144L);
                                break;
                            case 86:
                            case 118:
                                length = this.dispatchFirstChar(3145728L);
                                break;
                            case 87:
                            case 119:
                                length = this.dispatchFirstChar(524288L);
                                break;
                            default:
                                length = this.runNfa(6, 0);
                        }
                        break;
                    case 1:
                        this.matchKind = Integer.MAX_VALUE;
                        this.matchLength = 0;
                        switch (this.currentChar) {
                            case 47:
                                length = this.scanAfterSlash();
                                break;
                            default:
                                // In lexical state 1, only a leading '/' is handled separately;
                                // every other character starts runNfaCompact at state 7.
                                length = this.runNfaCompact(7, 0);
                        }
                        break;
                    case 2:
                        this.matchKind = Integer.MAX_VALUE;
                        this.matchLength = 0;
                        switch (this.currentChar) {
                            // In lexical state 2, every character is consumed as kind 2 except '*'
                            // followed by '/', which is kind 3.
                            case 42:
                                length = this.scanTail();
                                break;
                            default:
                                length = 1;
                        }

                        // When scanTail matched nothing, or the character was not '*', the first
                        // character alone becomes kind 2. For example, '*' then 'x' gives length 2
                        // and matchLength 0, so one character is backed up.
                        if (this.matchLength == 0 && this.matchKind > 2) {
                            this.matchKind = 2;
                        }
                }

                if (this.matchKind != Integer.MAX_VALUE) {
                    // Scanners read past the match, so backing up by length - matchLength - 1
                    // leaves the stream at the match end. For example, "and(" reads four
                    // characters with matchLength 2, and the '(' is pushed back for the next
                    // token.
                    if (this.matchLength + 1 < length) {
                        this.charStream.backup(length - this.matchLength - 1);
                    }

                    // A returned kind also carries the dropped tokens gathered in this call,
                    // through previous.
                    if ((returnTokenMask[this.matchKind >> 6] & 1L << (this.matchKind & 63)) != 0L) {
                        Token token;
                        (token = this.makeToken()).previous = last;
                        if (nextLexState[this.matchKind] != -1) {
                            this.lexState = nextLexState[this.matchKind];
                        }

                        return token;
                    }

                    // A dropped kind is not returned; if it is also in emittedKindMask, it is
                    // still built and appended to the chain.
                    if ((ignoredKindMask[this.matchKind >> 6] & 1L << (this.matchKind & 63)) != 0L) {
                        if ((emittedKindMask[this.matchKind >> 6] & 1L << (this.matchKind & 63)) != 0L) {
                            Token token = this.makeToken();
                            // The first dropped token starts the chain; each later one is linked
                            // both ways to the one before it.
                            if (last == null) {
                                last = token;
                            } else {
                                token.previous = last;
                                last.next = token;
                                last = token;
                            }
                        }
                        if (nextLexState[this.matchKind] != -1) {
                            this.lexState = nextLexState[this.matchKind];
                        }
                        // Leaves the inner loop, so the outer loop reads the first character of a
                        // fresh token with readChar.
                        break;
                    }

                    // Neither returned nor dropped: the matched text stays part of the token being
                    // built, and scanning resumes at the next character, possibly in a new lexical
                    // state, without calling readChar again.
                    this.consumedCount += this.matchLength + 1;
                    if (nextLexState[this.matchKind] != -1) {
                        this.lexState = nextLexState[this.matchKind];
                    }

                    length = 0;
                    this.matchKind = Integer.MAX_VALUE;

                    try {
                        // If end of input follows such a match, the catch falls through to the
                        // LexException below.
                        this.currentChar = this.charStream.advanceChar();
                        continue;
                    } catch (IOException e) {
                    }
                }

                // No match was possible. Reading one character and backing up probes whether more
                // input follows without consuming it.
                String image = null;
                boolean isEndOfInput = false;
                int endLine = this.charStream.getEndLine();
                int endColumn = this.charStream.getEndColumn();

                try {
                    this.charStream.advanceChar();
                    this.charStream.backup(1);
                } catch (IOException e) {
                    isEndOfInput = true;
                    // At end of input, the image is the scanned text only when more than one
                    // character was read. A line break as the last character moves the reported
                    // end to column 0 of the next line; any other character advances the column by
                    // one.
                    if (length <= 1) {
                        image = "";
                    } else {
                        image = this.charStream.getImage();
                    }

                    if (this.currentChar == 10 || this.currentChar == 13) {
                        ++endLine;
                        endColumn = 0;
                    } else {
                        ++endColumn;
                    }
                }

                if (!isEndOfInput) {
                    // Not at end of input: undoes the probe read before taking the image.
                    this.charStream.backup(1);
                    if (length <= 1) {
                        image = "";
                    } else {
                        image = this.charStream.getImage();
                    }
                }

                int state = this.lexState;
                throw new LexException(isEndOfInput, endLine, endColumn, image, this.currentChar);
            }
        }
    }

    /**
     * Queues state for the next character unless it is already queued in this step, using the
     * generation stamp instead of searching the set.
     */
    private void addState(int state) {
        if (this.kindStamp[state] != this.generation) {
            this.nextStateSet[this.nextCount++] = state;
            this.kindStamp[state] = this.generation;
        }
    }

    /**
     * Queues followSets[from..to], bounds inclusive, without the duplicate check; for example,
     * (37, 38) queues states 75 and 80.
     */
    private void addStateRange(int from, int to) {
        do {
            this.nextStateSet[this.nextCount++] = followSets[from];
        } while (from++ != to);
    }

    private void addStatePair(int first, int second) {
        this.addState(first);
        this.addState(second);
    }

    /**
     * Like addStateRange, but each entry goes through addState; for example, (23, 25) queues
     * states 1, 2 and 4, each at most once per step.
     */
    private void addFollowRange(int from, int to) {
        do {
            this.addState(followSets[from]);
        } while (from++ != to);
    }

    /**
     * Starts in lexical state 0; no character is read until the first nextToken call.
     */
    public Lexer(TokenCharStream charStream) {
        this.currentBuffer = this.imageBuffer;
        this.charStream = charStream;
    }

    /**
     * Restarts generation at Integer.MIN_VALUE + 1 and marks every state with Integer.MIN_VALUE,
     * so no old stamp can equal the new generation and every state counts as unqueued.
     */
    private void resetGeneration() {
        this.generation = -2147483647;
        int i = 81;

        while (i-- > 0) {
            this.kindStamp[i] = Integer.MIN_VALUE;
        }

    }

    static {
        String[] ss = new String[]{"DEFAULT", "STRINGS", "IN_COMMENT"};
        // Fixed images exist for kinds 7, 34, 35, 38, 48 and 49, the single symbols '@', '!', ',',
        // '?', '(' and ')', and for kind 0, used by the end-of-input token. Every other kind,
        // including operators that can take in a trailing blank, uses the scanned text.
        tokenImage2 = new String[]{"", null, null, null, null, null, null, "@", null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, "!", ",", null, null, "?", null, null, null, null, null, null, null, null, null, "(", ")", null, null};
    }

    /**
     * Flat table of automaton states, which addStateRange and addFollowRange read by inclusive
     * index ranges so that one transition can queue several states; for example, indices 20 to 22
     * hold 65, 66 and 11, the states queued after a leading '0'.
     */
    private static int[] followSets = new int[]{68, 5, 21, 23, 25, 29, 32, 35, 36, 38, 40, 42, 47, 50, 51, 56, 57, 60, 61, 19, 65, 66, 11, 1, 2, 4, 15, 16, 19, 52, 53, 19, 60, 61, 19, 71, 73, 75, 80, 17, 18, 54, 55, 58, 59, 62, 63, 77, 79, 2, 3, 5};
}
