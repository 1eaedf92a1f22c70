package app.lexer;

import java.io.IOException;

/**
 * Table-driven tokenizer with three lexical states: default text,
 * line comments and block comments.
 */
public final class DfaLexer implements TemplateParserConstants {

  // Character sets for characters above 0x7f, indexed by high-byte word and low-byte word.
  private static long[] maskWordsA = {
     -2L, -1L, -1L, -1L,
  };
  /**
   * Only entries 2 and 3 are ever read: inSet uses this table only for codes 128 to 255, whose
   * low-byte word (code & 0xff) >> 6 is 2 or 3.
   */
  private static long[] maskWordsB = {
     0L, 0L, -1L, -1L,
  };

  // Fixed text per token kind; null means the text is taken from the input.
  private static String[] tokenTexts = {
    "", null, null, null,
    null, null, null, "@",
    null, null, null, null,
    null, null, null, null,
    null, null, null, null,
    null, null, null, null,
    null, null, null, null,
    null, null, null, null,
    null, null, "!", ",",
    null, null, "?", null,
    null, null, null, null,
    null, null, null, null,
    "(", ")", null, null,
  };

  // DFA states pushed by the range helpers below.
  private static int[] ruleTable = {
    68, 5, 21, 23, 25, 29, 32, 35, 36, 38, 40, 42, 47, 50, 51, 56, 57, 60, 
    61, 19, 65, 66, 11, 1, 2, 4, 15, 16, 19, 52, 53, 19, 60, 61, 19, 71, 
    73, 75, 80, 17, 18, 54, 55, 58, 59, 62, 63, 77, 79, 2, 3, 5, 
  };

  /**
   * Current lexical state, 0, 1 or 2, choosing the branch in nextToken; it is updated from
   * nextState after a match, and being package-private it can also be set by other code in
   * app.lexer between calls.
   */
  int state = 0;
  /**
   * Next free slot in stateQueue for the states of the following round; runNfa and match11_base
   * point it at the start of the half that is not being read.
   */
  private int stackTop;
  /**
   * Round counter that pushState stamps into seenMarks; it rises by one per character round, so
   * marks from earlier rounds never block a push, and resetMarks rewinds it before it would pass
   * Integer.MAX_VALUE.
   */
  private int generation;
  /**
   * Index, counted from the token's first character, of the last character of the best match
   * recorded so far; nextToken compares it with the count of characters read to decide how many to
   * back up.
   */
  private int lookahead;
  /**
   * Kind of the best match recorded so far, Integer.MAX_VALUE while there is none; it indexes
   * tokenTexts, nextState and the three masks.
   */
  private int tokenKind;

  // Lexical state entered after each token kind, -1 to stay in the current one.
  private static int[] nextState = new int[] {
    -1, 2, -1, 0, 0, -1, 0, -1, -1, -1, -1, -1, -1,
    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
  };

  // Token kinds that are returned to the caller.
  private static long[] finalMask = new long[] {
    4503585198833601L,
  };

  // Token kinds that are skipped.
  private static long[] partialMask = new long[] {
    56L,
  };

  // Skipped token kinds that are still chained to the next returned token.
  private static long[] commitMask = new long[] {
    56L,
  };

  /**
   * This maps the candidate kinds still alive after pos characters to a DFA state that continues
   * the match, and may record kind 31 as the match so far. -1 means no continuation, so
   * startNfa pushes nothing and its run ends after one round.
   */
  private final int nfaStartState(final int pos, final long active) {
    // pos is the index of the last character the fixed-spelling matchers consumed, and active
    // holds the candidate kinds that fitted up to it, one bit per kind; the character at pos + 1
    // is the one runNfa will test first.
    switch (pos) {
      case 0:
        // A candidate with bit 2048 at index 0 gets its own start state 75, which extends a
        // kind-31 run through state 20 and also leads on to states 76 and 74 for the longer
        // spelling.
        if ((active & 2048) != 0L) {
          tokenKind = 31;
          return 75;
        }
        // The one consumed character already forms a kind-31 match for these candidates; lookahead
        // is left as it is.
        if ((active & 0x1fcf300L) != 0L) {
          tokenKind = 31;
          return 20;
        }
        // Bit 2 is the candidate nextToken starts for a leading '/'; when the second character is
        // not '*', the slash alone becomes kind 46, and state 0 lets a second '/' turn the run
        // into kind 4.
        if ((active & 2) != 0L) {
          tokenKind = 46;
          return 0;
        }
        // This branch continues from state 33 without recording a kind; there a following code 61
        // records kind 42.
        if ((active & 17179869184L) != 0L) {
          return 33;
        }
        break;
      case 1:
        // The lookahead test leaves a match already recorded as ending at index 1 in place; kind
        // 31 is stored only when the best match so far is shorter.
        if ((active & 0x17c7000L) != 0L) {
          if (lookahead != 1) {
            tokenKind = 31;
            lookahead = 1;
          }
          return 20;
        }
        if ((active & 2048) != 0L) {
          if (lookahead != 1) {
            tokenKind = 31;
            lookahead = 1;
          }
          return 74;
        }
        // These candidates continue as kind 31 through state 20 but record nothing for the
        // characters already consumed, so the earlier best match stays until runNfa finds a longer
        // one.
        if ((active & 0x808300L) != 0L) {
          return 20;
        }
        break;
      case 2:
        if ((active & 0xc5200L) != 0L) {
          if (lookahead != 2) {
            tokenKind = 31;
            lookahead = 2;
          }
          return 20;
        }
        if ((active & 0x1702000L) != 0L) {
          return 20;
        }
        if ((active & 2048) != 0L) {
          if (lookahead != 2) {
            tokenKind = 31;
            lookahead = 2;
          }
          return 70;
        }
        break;
      case 3:
        if ((active & 528384) != 0L) {
          tokenKind = 31;
          lookahead = 3;
          return 20;
        }
        if ((active & 2048) != 0L) {
          return 71;
        }
        if ((active & 0x244200L) != 0L) {
          return 20;
        }
        break;
    }
    // Reached for a pos above 3, or when none of the tested candidate bits is set.
    return -1;
  }

  /**
   * currentChar already holds the character at pos + 1, so runNfa starts counting there; with
   * start state -1 the first round matches nothing and the count pos + 2 comes back with tokenKind
   * and lookahead unchanged.
   */
  private final int startNfa(final int pos, final long active) {
    return runNfa(nfaStartState(pos, active), pos + 1);
  }

  /**
   * Records kind as a match ending at index pos and returns pos + 1 without reading more, so
   * nextToken has nothing to back up, since lookahead + 1 then equals the count returned.
   */
  private int commitToken(int pos, int kind) {
    tokenKind = kind;
    lookahead = pos;
    return pos + 1;
  }

  /**
   * Bit n of active stands for kind n, e.g. 32768 = 1 << 15 guards match3(1, 15, 20); each case
   * reads the second character and either completes a spelling or narrows active with a mask
   * before matchThirdChar.
   */
  private int matchSecondChar(long active) {
    try {
      currentChar = input.readChar();
    } catch(final IOException e) {
      // At end of input, nfaStartState is called only to record the kind for the one character
      // read. Its returned state is not needed, and 1 character was consumed.
      nfaStartState(0, active);
      return 1;
    }

    // Cases come in pairs such as 65 and 97, the upper and lower case codes of one letter, so
    // these spellings match without regard to case.
    switch (currentChar) {
      case 42:
        // '/' followed by code 42 is committed as kind 1, two characters long; nextState[1] then
        // switches the lexer to state 2.
        if ((active & 2L) != 0L) {
          return commitToken(1, 1);
        }
        break;
      case 65:
      case 97:
        return matchThirdChar(active, 3149824L);
      case 70:
      case 102:
        // match3 records the completed two-character spelling, then runNfa from state 20 can
        // replace it with a longer kind-31 match if further characters fit that state's set.
        if ((active & 32768L) != 0L) {
          return match3(1, 15, 20);
        }
        break;
      case 72:
      case 104:
        return matchThirdChar(active, 524288L);
      case 76:
      case 108:
        return matchThirdChar(active, 2048L);
      case 78:
      case 110:
        return matchThirdChar(active, 16777216L);
      case 79:
      case 111:
        // Kind 8 is recorded for these two characters, but matching goes on, because the
        // candidates in mask 4219392 may still complete a longer spelling.
        if ((active & 256L) != 0L) {
          tokenKind = 8;
          lookahead = 1;
        }
        return matchThirdChar(active, 4219392L);
      case 82:
      case 114:
        // With bit 23 live the spelling is complete at two characters; otherwise the candidate in
        // 262144 goes on to a third character.
        if ((active & 8388608L) != 0L) {
          return match3(1, 23, 20);
        }
        return matchThirdChar(active, 262144L);
    }
    // Any other second character, or a case whose bit is not live, falls back to the NFA with the
    // first character as the last one matched.
    return startNfa(0, active);
  }

  /**
   * If no candidate in mask fits, the character in currentChar, still at index 1, goes to the NFA
   * with the unnarrowed set; otherwise the third character is read and dispatched in the same
   * manner.
   */
  private int matchThirdChar(final long previous, final long mask) {
    long active;
    if ((active = (mask & previous)) == 0L) {
      return startNfa(0, previous);
    }

    try {
      currentChar = input.readChar();
    } catch(final IOException e) {
      // On end of input after two characters, only a possible kind-31 match is recorded, and 2 is
      // returned as the number of characters read.
      nfaStartState(1, active);
      return 2;
    }

    switch (currentChar) {
      case 68:
      case 100:
        if ((active & 16777216L) != 0L) {
          return match3(2, 24, 20);
        }
        break;
      case 73:
      case 105:
        return matchFourthChar(active, 524288L);
      case 76:
      case 108:
        return matchFourthChar(active, 4096L);
      case 78:
      case 110:
        return matchFourthChar(active, 512L);
      case 82:
      case 114:
        if ((active & 8192L) != 0L) {
          return match3(2, 13, 20);
        }
        // Kind 20 is recorded for these three characters before the longer candidate in 2097152 is
        // tried; if that fails, kind 20 at index 2 stays the match unless the NFA finds a longer
        // one.
        if ((active & 1048576L) != 0L) {
          tokenKind = 20;
          lookahead = 2;
        }
        return matchFourthChar(active, 2097152L);
      case 83:
      case 115:
        return matchFourthChar(active, 2048L);
      case 84:
      case 116:
        if ((active & 4194304L) != 0L) {
          return match3(2, 22, 20);
        }
        return matchFourthChar(active, 16384L);
      case 85:
      case 117:
        return matchFourthChar(active, 262144L);
    }
    // The narrowed set is passed, so nfaStartState chooses its continuation only from candidates
    // that matched the first two characters.
    return startNfa(1, active);
  }

  /**
   * This works the same way as matchThirdChar, one character further along.
   */
  private int matchFourthChar(final long previous, final long mask) {
    long active;
    if ((active = (mask & previous)) == 0L) {
      return startNfa(1, previous);
    }

    try {
      currentChar = input.readChar();
    } catch(final IOException e) {
      nfaStartState(2, active);
      return 3;
    }

    switch (currentChar) {
      // This spelling's fourth character is code 36, matched exactly, with no upper and lower case
      // pair.
      case 36:
        if ((active & 2097152L) != 0L) {
          return match3(3, 21, 20);
        }
        break;
      case 69:
      case 101:
        // Codes 69 and 101 complete three different spellings; the first live bit in this order is
        // the one matched.
        if ((active & 512L) != 0L) {
          return match3(3, 9, 20);
        }
        if ((active & 2048L) != 0L) {
          // Start state 71 instead of 20: besides extending kind 31, state 71 can go on through
          // states 73 and 72 to record kind 10.
          return match3(3, 11, 71);
        }
        if ((active & 262144L) != 0L) {
          return match3(3, 18, 20);
        }
        break;
      case 76:
      case 108:
        return matchFifthChar(active, 524288L);
      case 79:
      case 111:
        if ((active & 16384L) != 0L) {
          return match3(3, 14, 20);
        }
        break;
      case 83:
      case 115:
        return matchFifthChar(active, 4096L);
    }
    return startNfa(2, active);
  }

  /**
   * This works the same way as matchThirdChar, for the fifth character of a candidate.
   */
  private int matchFifthChar(final long previous, final long mask) {
    long active;
    if ((active = (mask & previous)) == 0L) {
      return startNfa(2, previous);
    }

    try {
      currentChar = input.readChar();
    } catch(final IOException e) {
      // End of input after four characters: nfaStartState(3, …) may record kind 31 at index 3, and
      // 4 characters were read.
      nfaStartState(3, active);
      return 4;
    }

    switch (currentChar) {
      case 69:
      case 101:
        // Each caller passes a one-bit mask, so active holds a single bit here and at most one of
        // these two checks succeeds.
        if ((active & 4096L) != 0L) {
          return match3(4, 12, 20);
        }
        if ((active & 524288L) != 0L) {
          return match3(4, 19, 20);
        }
        break;
    }
    return startNfa(3, active);
  }

  /**
   * pos is the index of the last character of the completed spelling; after recording kind there,
   * one more character is read so runNfa can start at pos + 1, and at end of input the recorded
   * kind stands with pos + 1 characters read.
   */
  private int match3(final int pos, final int kind, final int startState) {
    tokenKind = kind;
    lookahead = pos;
    try {
      currentChar = input.readChar();
    } catch(final IOException e) {
      return pos + 1;
    }

    return runNfa(startState, pos + 1);
  }

  // NFA simulation for the default lexical state; the two halves of stateQueue swap each round.
  private int runNfa(final int startState, int curPos) {
    // The current round's states lie between startsAt and index and are taken from the top down;
    // the first round has just startState in slot 0.
    int startsAt = 0, index = 1;
    // New states go to the upper half, slots 81 to 161, while the lower half is read; 81 is also
    // the length of seenMarks, one entry per state number.
    stackTop = 81;
    stateQueue[0] = startState;
    // kind collects the smallest kind accepted in this round, so when several states accept the
    // same text the lower kind number wins.
    int kind = Integer.MAX_VALUE;

    for (;;) {
      // A fresh generation each round makes every seenMarks entry out of date, so pushState admits
      // each state once per round.
      if (++generation == Integer.MAX_VALUE) {
        resetMarks();
      }
      // Codes below 64 are tested against masks directly, codes 64 to 127 against masks over
      // currentChar & 63, and larger codes through inSet.
      if (currentChar < 64) {
        final long bit = (1L << currentChar);
        do {
          switch (stateQueue[--index]) {
            case 0:
              if ((bit & 0x100001200L) != 0L) {
                if (kind > 46) {
                  kind = 46;
                }
                break;
              }
              // Example "//x": matchSecondChar sees no '*', nfaStartState records kind 46 and
              // starts here; the second '/' records kind 4 at index 1 and queues
              // ruleTable[23..25], states 1, 2 and 4, and 'x' in state 1 records kind 4 at index
              // 2.
              if (currentChar == 47) {
                if (kind > 4) {
                  kind = 4;
                }
                pushRangeMarked(23, 25);
              }
              break;
            case 1:
              // State 1 accepts every code whose bit lies outside 0x2400L, the bits of codes 10
              // and 13, and requeues itself, so kind 4 grows one character per round until one of
              // those codes.
              if ((bit & ~0x2400L) != 0L) {
                if (kind > 4) {
                  kind = 4;
                }
                pushRangeMarked(23, 25);
              }
              break;
            case 2:
            case 3:
              // A line comment ends before its line break, which stays a NEWLINE token.
              break;
            case 4:
              if (currentChar == 13) {
                // Direct stores like this one bypass seenMarks, unlike pushState and
                // pushRangeMarked.
                stateQueue[stackTop++] = 3;
              }
              break;
            case 5:
              if (currentChar == 47) {
                stateQueue[stackTop++] = 0;
              }
              break;
            case 6:
              // State 6 starts runNfa for first characters nextToken does not dispatch itself;
              // these two branches are complementary, so every code below 64 records kind 5 or
              // kind 50 here before the tests below can lower it.
              if ((bit & ~0x100001200L) != 0L) {
                if (kind > 50) {
                  kind = 50;
                }
              } else if ((bit & 0x100001200L) != 0L) {
                if (kind > 5) {
                  kind = 5;
                }
                pushRangeMarked(0, 12);
              }
              if ((bit & 0x3ff403000000000L) != 0L) {
                if (kind > 31) {
                  kind = 31;
                }
                pushState(20);
              } else if ((bit & 9216L) != 0L) {
                if (kind > 6) {
                  kind = 6;
                }
              } else if (currentChar == 47) {
                if (kind > 46) {
                  kind = 46;
                }
                stateQueue[stackTop++] = 43;
              } else if (currentChar == 42) {
                if (kind > 45) {
                  kind = 45;
                }
                stateQueue[stackTop++] = 41;
              } else if (currentChar == 45) {
                if (kind > 44) {
                  kind = 44;
                }
                stateQueue[stackTop++] = 39;
              } else if (currentChar == 43) {
                if (kind > 43) {
                  kind = 43;
                }
                stateQueue[stackTop++] = 37;
              } else if (currentChar == 33) {
                stateQueue[stackTop++] = 33;
              } else if (currentChar == 62) {
                stateQueue[stackTop++] = 30;
              } else if (currentChar == 60) {
                stateQueue[stackTop++] = 27;
              } else if (currentChar == 61) {
                if (kind > 39) {
                  kind = 39;
                }
                stateQueue[stackTop++] = 26;
              } else if (currentChar == 35) {
                pushState(13);
              }
              // The three if chains in this case are independent, so one character can start
              // several candidate states at once and the NFA follows overlapping kinds in
              // parallel.
              if ((bit & 0x3ff000000000000L) != 0L) {
                pushRangeMarked(13, 19);
              } else if (currentChar == 60) {
                if (kind > 37) {
                  kind = 37;
                }
                stateQueue[stackTop++] = 24;
              } else if (currentChar == 62) {
                if (kind > 36) {
                  kind = 36;
                }
                stateQueue[stackTop++] = 22;
              } else if (currentChar == 46) {
                pushState(15);
              } else if (currentChar == 13) {
                // Example "\r\n": code 13 records kind 6 at index 0 in the first chain and queues
                // state 7 here; in the next round state 7 sees code 10 and records kind 6 at index
                // 1, so both characters form one token.
                stateQueue[stackTop++] = 7;
              } else if (currentChar == 47) {
                stateQueue[stackTop++] = 0;
              }
              // Example code 53: it lies outside 0x100001200L, inside 0x3ff403000000000L and
              // inside 0x3fe000000000000L, so this round proposes 50, then 31, then 25, and kind
              // ends as 25.
              if ((bit & 0x3fe000000000000L) != 0L) {
                if (kind > 25) {
                  kind = 25;
                }
                pushPair(10, 11);
              } else if (currentChar == 48) {
                if (kind > 25) {
                  kind = 25;
                }
                pushRangeMarked(20, 22);
              }
              break;
            case 7:
              if (currentChar == 10) {
                if (kind > 6) {
                  kind = 6;
                }
              }
              break;
            case 8:
              if (currentChar == 13) {
                stateQueue[stackTop++] = 7;
              }
              break;
            case 9:
              if ((bit & 0x3fe000000000000L) != 0L) {
                if (kind > 25) {
                  kind = 25;
                }
                pushPair(10, 11);
              }
              break;
            case 10:
              if ((bit & 0x3ff000000000000L) != 0L) {
                if (kind > 25) {
                  kind = 25;
                }
                pushPair(10, 11);
              }
              break;
            case 12:
              if (currentChar == 35) {
                pushState(13);
              }
              break;
            case 13:
              if ((bit & 0x3ff000000000000L) != 0L) {
                if (kind > 25) {
                  kind = 25;
                }
                pushPair(13, 11);
              }
              break;
            case 14:
              if (currentChar == 46) {
                pushState(15);
              }
              break;
            case 15:
              if ((bit & 0x3ff000000000000L) != 0L) {
                if (kind > 29) {
                  kind = 29;
                }
                pushRangeMarked(26, 28);
              }
              break;
            case 17:
              if ((bit & 0x280000000000L) != 0L) {
                pushState(18);
              }
              break;
            case 18:
              if ((bit & 0x3ff000000000000L) != 0L) {
                if (kind > 29) {
                  kind = 29;
                }
                pushPair(18, 19);
              }
              break;
            case 20:
            case 70:
              if ((bit & 0x3ff403000000000L) != 0L) {
                if (kind > 31) {
                  kind = 31;
                }
                pushState(20);
              }
              break;
            case 21:
              if (currentChar == 62) {
                if (kind > 36) {
                  kind = 36;
                }
                stateQueue[stackTop++] = 22;
              }
              break;
            case 22:
              if ((bit & 0x100001200L) != 0L) {
                if (kind > 36) {
                  kind = 36;
                }
              }
              break;
            case 23:
              if (currentChar == 60) {
                if (kind > 37) {
                  kind = 37;
                }
                stateQueue[stackTop++] = 24;
              }
              break;
            case 24:
              if ((bit & 0x100001200L) != 0L) {
                if (kind > 37) {
                  kind = 37;
                }
              }
              break;
            case 25:
              if (currentChar == 61) {
                if (kind > 39) {
                  kind = 39;
                }
                stateQueue[stackTop++] = 26;
              }
              break;
            case 26:
              if ((bit & 0x100001200L) != 0L) {
                if (kind > 39) {
                  kind = 39;
                }
              }
              break;
            case 27:
              if (currentChar == 61) {
                if (kind > 40) {
                  kind = 40;
                }
                stateQueue[stackTop++] = 28;
              }
              break;
            case 28:
              if ((bit & 0x100001200L) != 0L) {
                if (kind > 40) {
                  kind = 40;
                }
              }
              break;
            case 29:
              if (currentChar == 60) {
                stateQueue[stackTop++] = 27;
              }
              break;
            case 30:
              if (currentChar == 61) {
                if (kind > 41) {
                  kind = 41;
                }
                stateQueue[stackTop++] = 31;
              }
              break;
            case 31:
              if ((bit & 0x100001200L) != 0L) {
                if (kind > 41) {
                  kind = 41;
                }
              }
              break;
            case 32:
              if (currentChar == 62) {
                stateQueue[stackTop++] = 30;
              }
              break;
            case 33:
              if (currentChar == 61) {
                if (kind > 42) {
                  kind = 42;
                }
                stateQueue[stackTop++] = 34;
              }
              break;
            case 34:
              if ((bit & 0x100001200L) != 0L) {
                if (kind > 42) {
                  kind = 42;
                }
              }
              break;
            case 35:
              if (currentChar == 33) {
                stateQueue[stackTop++] = 33;
              }
              break;
            case 36:
              if (currentChar == 43) {
                if (kind > 43) {
                  kind = 43;
                }
                stateQueue[stackTop++] = 37;
              }
              break;
            case 37:
              if ((bit & 0x100001200L) != 0L) {
                if (kind > 43) {
                  kind = 43;
                }
              }
              break;
            case 38:
              if (currentChar == 45) {
                if (kind > 44) {
                  kind = 44;
                }
                stateQueue[stackTop++] = 39;
              }
              break;
            case 39:
              if ((bit & 0x100001200L) != 0L) {
                if (kind > 44) {
                  kind = 44;
                }
              }
              break;
            case 40:
              if (currentChar == 42) {
                if (kind > 45) {
                  kind = 45;
                }
                stateQueue[stackTop++] = 41;
              }
              break;
            case 41:
              if ((bit & 0x100001200L) != 0L) {
                if (kind > 45) {
                  kind = 45;
                }
              }
              break;
            case 42:
              // A slash after spaces starts its own token, so an indented "/*" opens a comment.
              break;
            case 43:
              if ((bit & 0x100001200L) != 0L) {
                if (kind > 46) {
                  kind = 46;
                }
              }
              break;
            case 45:
              if ((bit & 0x100001200L) != 0L) {
                if (kind > 47) {
                  kind = 47;
                }
              }
              break;
            case 48:
              if ((bit & ~0x100001200L) != 0L) {
                if (kind > 50) {
                  kind = 50;
                }
              }
              break;
            case 49:
              if ((bit & 0x3ff000000000000L) != 0L) {
                pushRangeMarked(13, 19);
              }
              break;
            case 50:
              if ((bit & 0x3ff000000000000L) != 0L) {
                pushPair(50, 51);
              }
              break;
            case 51:
              if (currentChar == 46) {
                if (kind > 29) {
                  kind = 29;
                }
                pushRangeMarked(29, 31);
              }
              break;
            case 52:
              if ((bit & 0x3ff000000000000L) != 0L) {
                if (kind > 29) {
                  kind = 29;
                }
                pushRangeMarked(29, 31);
              }
              break;
            case 54:
              if ((bit & 0x280000000000L) != 0L) {
                pushState(55);
              }
              break;
            case 55:
              if ((bit & 0x3ff000000000000L) != 0L) {
                if (kind > 29) {
                  kind = 29;
                }
                pushPair(55, 19);
              }
              break;
            case 56:
              if ((bit & 0x3ff000000000000L) != 0L) {
                pushPair(56, 57);
              }
              break;
            case 58:
              if ((bit & 0x280000000000L) != 0L) {
                pushState(59);
              }
              break;
            case 59:
              if ((bit & 0x3ff000000000000L) != 0L) {
                if (kind > 29) {
                  kind = 29;
                }
                pushPair(59, 19);
              }
              break;
            case 60:
              if ((bit & 0x3ff000000000000L) != 0L) {
                pushRangeMarked(32, 34);
              }
              break;
            case 62:
              if ((bit & 0x280000000000L) != 0L) {
                pushState(63);
              }
              break;
            case 63:
              if ((bit & 0x3ff000000000000L) != 0L) {
                pushPair(63, 19);
              }
              break;
            case 64:
              if (currentChar == 48) {
                if (kind > 25) {
                  kind = 25;
                }
                pushRangeMarked(20, 22);
              }
              break;
            case 66:
              if ((bit & 71776119061217280L) != 0L) {
                if (kind > 25) {
                  kind = 25;
                }
                pushPair(66, 11);
              }
              break;
            case 67:
              if ((bit & 0x100001200L) != 0L) {
                if (kind > 5) {
                  kind = 5;
                }
                pushRangeMarked(0, 12);
              }
              break;
            case 68:
              if ((bit & 0x100001200L) != 0L) {
                pushPair(68, 5);
              }
              break;
            case 71:
              if ((bit & 0x3ff403000000000L) != 0L) {
                if (kind > 31) {
                  kind = 31;
                }
                pushState(20);
              } else if ((bit & 0x100001200L) != 0L) {
                stateQueue[stackTop++] = 73;
              }
              break;
            case 74:
              if ((bit & 0x3ff403000000000L) != 0L) {
                if (kind > 31) {
                  kind = 31;
                }
                pushState(20);
              }
              break;
            case 75:
              if ((bit & 0x3ff403000000000L) != 0L) {
                if (kind > 31) {
                  kind = 31;
                }
                pushState(20);
              }
              break;
            case 77:
              if ((bit & 0x100001200L) != 0L) {
                stateQueue[stackTop++] = 79;
              }
              break;
          }
        } while (index != startsAt);
      } else if (currentChar < 128) {
        // For codes 64 to 127 each mask bit stands for code minus 64; code 97, for instance, maps
        // to bit 33.
        final long bit = (1L << (currentChar & 63));
        do {
          switch (stateQueue[--index]) {
            // Every code from 64 to 127 lies outside the codes 10 and 13 that end this run, so no
            // test is needed and kind 4 always grows here.
            case 1:
              if (kind > 4) {
                kind = 4;
              }
              pushRangeFromTable(23, 25);
              break;
            // As below 64, where kind 5 or 50 is always recorded, every code from 64 to 127
            // records at least kind 50 in state 6.
            case 6:
              if (kind > 50) {
                kind = 50;
              }
              if ((bit & 0x47fffffeaffffffeL) != 0L) {
                if (kind > 31) {
                  kind = 31;
                }
                pushState(20);
              }
              if ((bit & 0x2000000020L) != 0L) {
                pushRangeFromTable(37, 38);
              } else if ((bit & 0x200000002000L) != 0L) {
                stateQueue[stackTop++] = 46;
              }
              break;
            case 11:
              if ((bit & 0x100000001000L) != 0L) {
                if (kind > 25) {
                  kind = 25;
                }
              }
              break;
            case 13:
              if ((bit & 0x7e0000007eL) != 0L) {
                if (kind > 25) {
                  kind = 25;
                }
                pushPair(13, 11);
              }
              break;
            case 16:
              if ((bit & 0x2000000020L) != 0L) {
                pushRangeFromTable(39, 40);
              }
              break;
            case 19:
              if ((bit & 0x5000000050L) != 0L) {
                if (kind > 29) {
                  kind = 29;
                }
              }
              break;
            case 20:
              if ((bit & 0x47fffffeaffffffeL) != 0L) {
                if (kind > 31) {
                  kind = 31;
                }
                pushState(20);
              }
              break;
            case 44:
              if ((bit & 0x1000000010L) != 0L) {
                if (kind > 47) {
                  kind = 47;
                }
                stateQueue[stackTop++] = 45;
              }
              break;
            case 46:
              if ((bit & 0x800000008000L) != 0L) {
                stateQueue[stackTop++] = 44;
              }
              break;
            case 47:
              if ((bit & 0x200000002000L) != 0L) {
                stateQueue[stackTop++] = 46;
              }
              break;
            case 48:
              if (kind > 50) {
                kind = 50;
              }
              break;
            case 53:
              if ((bit & 0x2000000020L) != 0L) {
                pushRangeFromTable(41, 42);
              }
              break;
            case 57:
              if ((bit & 0x2000000020L) != 0L) {
                pushRangeFromTable(43, 44);
              }
              break;
            case 61:
              if ((bit & 0x2000000020L) != 0L) {
                pushRangeFromTable(45, 46);
              }
              break;
            case 65:
              if ((bit & 0x100000001000000L) != 0L) {
                pushState(13);
              }
              break;
            case 69:
              if ((bit & 0x2000000020L) != 0L) {
                pushRangeFromTable(37, 38);
              }
              break;
            case 70:
              if ((bit & 0x47fffffeaffffffeL) != 0L) {
                if (kind > 31) {
                  kind = 31;
                }
                pushState(20);
              }
              if ((bit & 0x2000000020L) != 0L) {
                pushRangeFromTable(35, 36);
              }
              break;
            case 71:
              if ((bit & 0x47fffffeaffffffeL) != 0L) {
                if (kind > 31) {
                  kind = 31;
                }
                pushState(20);
              }
              if ((bit & 0x20000000200L) != 0L) {
                stateQueue[stackTop++] = 72;
              }
              break;
            case 72:
              if ((bit & 0x4000000040L) != 0L) {
                if (kind > 10) {
                  kind = 10;
                }
              }
              break;
            case 73:
              if ((bit & 0x20000000200L) != 0L) {
                stateQueue[stackTop++] = 72;
              }
              break;
            case 74:
              if ((bit & 0x47fffffeaffffffeL) != 0L) {
                if (kind > 31) {
                  kind = 31;
                }
                pushState(20);
              }
              if ((bit & 0x8000000080000L) != 0L) {
                stateQueue[stackTop++] = 70;
              }
              break;
            case 75:
              if ((bit & 0x47fffffeaffffffeL) != 0L) {
                if (kind > 31) {
                  kind = 31;
                }
                pushState(20);
              }
              if ((bit & 0x400000004000L) != 0L) {
                stateQueue[stackTop++] = 76;
              } else if ((bit & 0x100000001000L) != 0L) {
                stateQueue[stackTop++] = 74;
              }
              break;
            case 76:
              if ((bit & 0x1000000010L) != 0L) {
                pushRangeFromTable(47, 48);
              }
              break;
            case 78:
              if ((bit & 0x4000000040L) != 0L) {
                if (kind > 16) {
                  kind = 16;
                }
              }
              break;
            case 79:
              if ((bit & 0x20000000200L) != 0L) {
                stateQueue[stackTop++] = 78;
              }
              break;
            case 80:
              if ((bit & 0x400000004000L) != 0L) {
                stateQueue[stackTop++] = 76;
              }
              break;
          }
        } while (index != startsAt);
      } else {
        // Example code 0x4E2D: hiByte 0x4E, hiWord 1, hiBit 1L << 14, loWord 0 and loBit 1L << 45;
        // inSet reads maskWordsA[1], which is -1, so the test passes.
        final int hiByte = currentChar >> 8;
        final int hiWord = hiByte >> 6;
        final long hiBit = (1L << (hiByte & 63));
        final int loWord = (currentChar & 0xff) >> 6;
        final long loBit = (1L << (currentChar & 63));
        do {
          switch (stateQueue[--index]) {
            case 1:
              if ((inSet(hiByte, hiWord, loWord, hiBit, loBit))) {
                if (kind > 4) {
                  kind = 4;
                }
                pushRangeFromTable(23, 25);
              }
              break;
            case 6:
              if ((inSet(hiByte, hiWord, loWord, hiBit, loBit))) {
                if (kind > 50) {
                  kind = 50;
                }
              }
              break;
          }
        } while (index != startsAt);
      }
      // Only rounds in which some state accepted move the recorded match forward, so once the run
      // dies tokenKind and lookahead describe the longest accepted prefix.
      if (kind != Integer.MAX_VALUE) {
        tokenKind = kind;
        lookahead = curPos;
        kind = Integer.MAX_VALUE;
      }
      // Swap example: after the first round index = stackTop, stackTop = 0 and startsAt = 81, so
      // the next round reads slots 81 up to index and writes from 0, and the round after flips
      // back; index equal to startsAt means nothing was queued.
      curPos++;
      index = stackTop;
      stackTop = startsAt;
      startsAt = 81 - stackTop;
      if (index == startsAt) {
        return curPos;
      }
      try {
        currentChar = input.readChar();
      } catch(final IOException e) {
        // At end of input curPos already counts every character consumed, including the one just
        // tested.
        return curPos;
      }
    }
  }

  /**
   * Sets tokenKind to 51 without touching lookahead and returns 1, which match9 also uses as a
   * start state for match11_base.
   */
  private final int match11() {
    if ((2L & 2L) != 0L) {
      tokenKind = 51;
      return 1;
    }
    return -1;
  }

  /**
   * State 1 with a leading '/': a following code 42 goes to match12; otherwise match11 records
   * kind 51 for the slash alone and match11_base continues from state 1 at index 1.
   */
  private int match9() {
    try {
      currentChar = input.readChar();
    } catch(final IOException e) {
      // End of input after a lone '/': kind 51 stands for that one character.
      match11();
      return 1;
    }

    switch (currentChar) {
      case 42:
        if ((2L & 2L) != 0L) {
          return match12();
        }
        break;
    }
    return match11_base(match11(), 1);
  }

  private int match12() {
    tokenKind = 1;
    lookahead = 1;
    try {
      currentChar = input.readChar();
    } catch(final IOException e) {
      return 2;
    }

    return match11_base(10, 2);
  }

  // NFA simulation for the line-comment lexical state.
  private int match11_base(final int startState, int curPos) {
    // Same two-half layout as runNfa, but with 11-slot halves, reading from 0 and writing from 11
    // first; its state numbers are its own and stay below 11.
    int startsAt = 0, index = 1;
    stackTop = 11;
    stateQueue[0] = startState;
    int kind = Integer.MAX_VALUE;

    for (;;) {
      if (++generation == Integer.MAX_VALUE) {
        resetMarks();
      }
      if (currentChar < 64) {
        final long bit = (1L << currentChar);
        do {
          switch (stateQueue[--index]) {
            case 0:
              if ((bit & 0x100001200L) != 0L) {
                pushPair(0, 6);
              }
              break;
            // After a '/', a character other than codes 10 and 13 records kind 51; a second '/'
            // also records kind 4, which wins as the smaller kind, and queues ruleTable[49..51],
            // states 2, 3 and 5.
            case 1:
              if ((bit & ~0x2400L) != 0L) {
                if (kind > 51) {
                  kind = 51;
                }
                pushState(10);
              }
              if (currentChar == 47) {
                if (kind > 4) {
                  kind = 4;
                }
                pushRangeMarked(49, 51);
              }
              break;
            case 2:
              if ((bit & ~0x2400L) != 0L) {
                if (kind > 4) {
                  kind = 4;
                }
                pushRangeMarked(49, 51);
              }
              break;
            case 3:
            case 4:
              // A line comment ends before its line break, which stays a NEWLINE token.
              break;
            case 5:
              if (currentChar == 13) {
                stateQueue[stackTop++] = 4;
              }
              break;
            case 6:
              if (currentChar == 47) {
                stateQueue[stackTop++] = 1;
              }
              break;
            // State 7 starts state 1 for a first character other than '/': codes outside 0x2400L
            // record kind 51 and codes 10 and 13 record kind 6, one of the two in every case.
            case 7:
              if ((bit & ~0x2400L) != 0L) {
                if (kind > 51) {
                  kind = 51;
                }
                pushState(10);
              } else if ((bit & 9216L) != 0L) {
                if (kind > 6) {
                  kind = 6;
                }
              }
              // This chain is independent of the first, so code 13 both records kind 6 and queues
              // state 8, where a following code 10 records kind 6 one character later, as in
              // runNfa.
              if ((bit & 0x100001200L) != 0L) {
                pushPair(0, 6);
              } else if (currentChar == 13) {
                stateQueue[stackTop++] = 8;
              } else if (currentChar == 47) {
                stateQueue[stackTop++] = 1;
              }
              break;
            case 8:
              if (currentChar == 10) {
                if (kind > 6) {
                  kind = 6;
                }
              }
              break;
            case 9:
              if (currentChar == 13) {
                stateQueue[stackTop++] = 8;
              }
              break;
            case 10:
              if ((bit & ~0x2400L) != 0L) {
                if (kind > 51) {
                  kind = 51;
                }
                pushState(10);
              }
              break;
          }
        } while (index != startsAt);
      } else if (currentChar < 128) {
        // No code from 64 to 127 is 10 or 13, so states 1, 7 and 10 extend kind 51 and state 2
        // extends kind 4 without a test.
        do {
          switch (stateQueue[--index]) {
            case 1:
              if (kind > 51) {
                kind = 51;
              }
              pushState(10);
              break;
            case 2:
              if (kind > 4) {
                kind = 4;
              }
              pushRangeFromTable(49, 51);
              break;
            case 7:
            case 10:
              if (kind > 51) {
                kind = 51;
              }
              pushState(10);
              break;
          }
        } while (index != startsAt);
      } else {
        final int hiByte = currentChar >> 8;
        final int hiWord = hiByte >> 6;
        final long hiBit = (1L << (hiByte & 63));
        final int loWord = (currentChar & 0xff) >> 6;
        final long loBit = (1L << (currentChar & 63));
        do {
          switch (stateQueue[--index]) {
            case 1:
              if ((inSet(hiByte, hiWord, loWord, hiBit, loBit))) {
                if (kind > 51) {
                  kind = 51;
                }
                pushState(10);
              }
              break;
            case 2:
              if ((inSet(hiByte, hiWord, loWord, hiBit, loBit))) {
                if (kind > 4) {
                  kind = 4;
                }
                pushRangeFromTable(49, 51);
              }
              break;
            case 7:
            case 10:
              if ((inSet(hiByte, hiWord, loWord, hiBit, loBit))) {
                if (kind > 51) {
                  kind = 51;
                }
                pushState(10);
              }
              break;
          }
        } while (index != startsAt);
      }
      if (kind != Integer.MAX_VALUE) {
        tokenKind = kind;
        lookahead = curPos;
        kind = Integer.MAX_VALUE;
      }
      curPos++;
      index = stackTop;
      stackTop = startsAt;
      // This is the same half swap as in runNfa, using halves of 11 slots.
      startsAt = 11 - stackTop;
      if (index == startsAt) {
        return curPos;
      }
      try {
        currentChar = input.readChar();
      } catch(final IOException e) {
        return curPos;
      }
    }
  }

  /**
   * State 2 after code 42: a following '/' commits kind 3 over two characters, and nextState[3]
   * returns to state 0; any other character returns 2 with no kind, so nextToken gives the '*'
   * alone kind 2 and backs up one character.
   */
  private int match10() {
    try {
      currentChar = input.readChar();
    } catch(final IOException e) {
      return 1;
    }

    switch (currentChar) {
      case 47:
        if ((8L & 8L) != 0L) {
          return commitToken(1, 3);
        }
        return 2;
    }
    return 2;
  }

  /**
   * The token text comes from tokenTexts when that entry is non-null. A null entry takes the text
   * from input.getImage().
   */
  private Token makeToken() {
    // tokenKind must already be set, since it picks the fixed text; kind 0, used at end of input,
    // takes tokenTexts[0].
    final String literal = tokenTexts[tokenKind];
    final String text = literal == null ? input.getImage() : literal;
    // Line and column are where input reports the token began, which after a continued match is
    // the first character of the whole token.
    final int line = input.getBeginLine(), column = input.getBeginColumn();
    input.getEndLine();
    input.getEndColumn();
    final Token token = Token.create(tokenKind);
    token.kind = tokenKind;
    token.image = text;
    token.beginLine = line;
    token.beginColumn = column;
    return token;
  }

  /**
   * Codes of 128 and above only: high byte 0 uses maskWordsB with the low byte's word and bit, any
   * other high byte uses maskWordsA with the high byte's word and bit, ignoring the low byte; with
   * these tables every code from 128 to 0xFFFF passes.
   */
  private static final boolean inSet(final int highByte, final int blockIndex, final int lowBlock, final long blockOffset, final long streamOffset) {
    boolean retval = false;
    switch(highByte) {
      case 0:
        if ((maskWordsB[lowBlock] & streamOffset) != 0L) {
          retval = true;
        }
        break;
      default:
        if ((maskWordsA[blockIndex] & blockOffset) != 0L) {
          retval = true;
        }
        break;
    }
    return retval;
  }

  /**
   * Character source: nextToken starts each token with beginToken, matchers read with readChar,
   * backup returns characters read past the match, and getImage and the position getters supply
   * text and positions.
   */
  CharInput input;
  /**
   * Per-state stamp: pushState queues state s only when seenMarks[s] differs from generation.
   */
  private final int[] seenMarks = new int[81];
  /**
   * Two halves of 81 slots that runNfa alternates between; match11_base uses only the first 22
   * slots.
   */
  private final int[] stateQueue = new int[162];
  private final StringBuilder textBuffer = new StringBuilder();
  private StringBuilder activeBuffer = textBuffer;
  /**
   * Grows by lookahead + 1 for each match that is neither returned nor skipped, counting the
   * characters carried into the token still being built.
   */
  private int tokenLength;
  /**
   * Code of the character under test, shared by every matcher; each one reads the next character
   * into it before testing.
   */
  private int currentChar;

  /**
   * This returns the next token of a kind in finalMask. Skipped tokens read on the way are chained
   * behind it through specialToken.
   */
  public final Token nextToken() {
    // Newest skipped token kept since the last returned token, or null when there is none.
    Token special = null;
    int curPos = 0;

    for (;;) {
      try {
        // beginToken supplies the first character; any exception it throws is treated as end of
        // input.
        currentChar = input.beginToken();
      }
      catch(final Exception e) {
        // end of input: return the end-of-file token
        tokenKind = 0;
        lookahead = -1;
        final Token token = makeToken();
        token.specialToken = special;
        return token;
      }

      // Reset once per outer round, so each new token starts from zero while a continued match
      // inside the inner loop keeps its tokenLength.
      activeBuffer = textBuffer;
      activeBuffer.setLength(0);
      tokenLength = 0;

      // The inner loop repeats only for kinds that are neither returned nor skipped, carrying on
      // the same token with the next character, perhaps in a new lexical state.
      inner:for (;;) {
        switch (state) {
          case 0:
            // Each branch first clears the recorded match; tokenKind stays Integer.MAX_VALUE when
            // no matcher accepts anything, which leads to the error below.
            tokenKind = Integer.MAX_VALUE;
            lookahead = 0;
            switch (currentChar) {
              case 33:
                // '!' is kind 34 alone, and match3 then runs the NFA from state 33 so that a
                // following code 61 makes the longer kind 42.
                curPos = match3(0, 34, 33);
                break;
              case 40:
                // A single character with fixed text is committed at once: commitToken(0, k)
                // records kind k at index 0 and returns 1, so nothing is backed up.
                curPos = commitToken(0, 48);
                break;
              case 41:
                curPos = commitToken(0, 49);
                break;
              case 44:
                curPos = commitToken(0, 35);
                break;
              case 47:
                // A leading '/' starts with candidate bit 2, kind 1, which matchSecondChar
                // completes on code 42.
                curPos = matchSecondChar(2L);
                break;
              case 63:
                curPos = commitToken(0, 38);
                break;
              case 64:
                curPos = commitToken(0, 7);
                break;
              case 65:
              case 97:
                // Each letter pair passes the bits of the kinds still possible after that letter,
                // e.g. 768 = 256 + 512 for kinds 8 and 9.
                curPos = matchSecondChar(16777216L);
                break;
              case 68:
              case 100:
                curPos = matchSecondChar(768L);
                break;
              case 69:
              case 101:
                curPos = matchSecondChar(2048L);
                break;
              case 70:
              case 102:
                curPos = matchSecondChar(12288L);
                break;
              case 71:
              case 103:
                curPos = matchSecondChar(16384L);
                break;
              case 73:
              case 105:
                curPos = matchSecondChar(32768L);
                break;
              case 78:
              case 110:
                curPos = matchSecondChar(4194304L);
                break;
              case 79:
              case 111:
                curPos = matchSecondChar(8388608L);
                break;
              case 84:
              case 116:
                curPos = matchSecondChar(262144L);
                break;
              case 86:
              case 118:
                curPos = matchSecondChar(3145728L);
                break;
              case 87:
              case 119:
                curPos = matchSecondChar(524288L);
                break;
              default:
                // Every other first character goes straight to the NFA from state 6 at index 0.
                curPos = runNfa(6, 0);
                break;
            }
            break;
          case 1:
            tokenKind = Integer.MAX_VALUE;
            lookahead = 0;
            switch (currentChar) {
              case 47:
                curPos = match9();
                break;
              default:
                // Any first character other than '/' starts match11_base from state 7 at index 0.
                curPos = match11_base(7, 0);
                break;
            }
            break;
          case 2:
            tokenKind = Integer.MAX_VALUE;
            lookahead = 0;
            switch (currentChar) {
              case 42:
                curPos = match10();
                break;
              default:
                // Any first character other than code 42 is one character long here, and the check
                // below gives it kind 2.
                curPos = 1;
                break;
            }
            // Kind 2 is the fallback in state 2, used when nothing was recorded past index 0,
            // including after match10 returns 2 without a match.
            if (lookahead == 0 && tokenKind > 2) {
              tokenKind = 2;
            }
            break;
        }
        // Each mask is indexed by word kind >> 6 and bit kind & 63; the kind is returned, skipped,
        // or continued, in that order of checks.
        if (tokenKind != Integer.MAX_VALUE) {
          // After the longest match, lookahead is the index of its last character and curPos is
          // the number of characters read. Example: curPos 5 and lookahead 2 pass 2 to backup, the
          // characters read beyond the match.
          if (lookahead + 1 < curPos) {
            input.backup(curPos - lookahead - 1);
          }
          // The lexical state changes only after makeToken, so the returned token is built with
          // the state it was matched in.
          if ((finalMask[tokenKind >> 6] & (1L << (tokenKind & 63))) != 0L) {
            final Token token = makeToken();
            token.specialToken = special;
            if ((nextState[tokenKind]) != -1) state = (nextState[tokenKind]);
            return token;
          }
          // partialMask 56 sets bits 3, 4 and 5, so kinds 3, 4 and 5 are skipped; commitMask is
          // the same, so each of them is also kept on the chain.
          if ((partialMask[tokenKind >> 6] & (1L << (tokenKind & 63))) != 0L) {
            // A kept skipped token is linked after the previous one, and special always points at
            // the newest. The next returned token gets it as specialToken.
            if ((commitMask[tokenKind >> 6] & (1L << (tokenKind & 63))) != 0L) {
              final Token token = makeToken();
              if (special == null) {
                special = token;
              } else {
                token.specialToken = special;
                special.next = token;
                special = token;
              }
            }
            if ((nextState[tokenKind]) != -1) state = (nextState[tokenKind]);
            // Back to the outer loop, which begins a new token at the next character with the same
            // special chain.
            break inner;
          }
          // The matched characters stay part of the token being built; matching resumes at index 0
          // with the next character, in the state nextState gives.
          tokenLength += lookahead + 1;
          if ((nextState[tokenKind]) != -1) state = (nextState[tokenKind]);
          curPos = 0;
          tokenKind = Integer.MAX_VALUE;
          try {
            currentChar = input.readChar();
            continue inner;
          } catch(final IOException e) {
            // input ended inside the token; reported below
          }
        }
        // Reached when no kind was recorded, or when input ended while a token was being
        // continued; the position starts from where input says the last character ended.
        int errorLine = input.getEndLine();
        int errorColumn = input.getEndColumn();
        String errorAfter = null;
        boolean eofSeen = false;
        // Reading one more character tells whether input is exhausted; if it is, the column moves
        // past the last character, or to column 0 of the next line after code 10 or 13.
        try {
          input.readChar();
          input.backup(1);
        } catch(final IOException e) {
          eofSeen = true;
          // errorAfter is the text read so far, left empty when at most one character was
          // consumed.
          errorAfter = (curPos <= 1 ? "" : input.getImage());
          if (currentChar == 10 || currentChar == 13) { errorLine++; errorColumn = 0; }
          else { errorColumn++; }
        }
        if (!eofSeen) {
          input.backup(1);
          errorAfter = (curPos <= 1 ? "" : input.getImage());
        }
        throw new LexException(eofSeen, errorLine, errorColumn, errorAfter, currentChar);
      }
    }
  }

  /**
   * Queues state at stackTop unless it was already queued this round, then stamps it with the
   * round's generation.
   */
  private void pushState(final int state) {
    if (seenMarks[state] == generation) return;
    stateQueue[stackTop++] = state;
    seenMarks[state] = generation;
  }

  /**
   * Copies ruleTable[start] through ruleTable[end], both inclusive, with no duplicate check; e.g.
   * (37, 38) pushes 75 and 80.
   */
  private void pushRangeFromTable(int start, final int end) {
    do {
      stateQueue[stackTop++] = ruleTable[start];
    } while (start++ != end);
  }

  /**
   * Both states go through the duplicate check on their own, so the second is still queued when
   * the first was already present.
   */
  private void pushPair(final int state, final int state1) {
    pushState(state);
    pushState(state1);
  }

  /**
   * Inclusive like pushRangeFromTable but through pushState, so states already queued this round
   * are skipped; e.g. (23, 25) adds 1, 2 and 4.
   */
  private void pushRangeMarked(int start, final int end) {
    do {
      pushState(ruleTable[start]);
    } while (start++ != end);
  }

  /**
   * Starts in lexical state 0 with generation 0; seenMarks starts all zero, but the first round
   * raises generation to 1 before any mark is compared.
   */
  public DfaLexer(final CharInput input) {
    this.input = input;
  }

  /**
   * Sets generation to Integer.MIN_VALUE + 1 and every mark to Integer.MIN_VALUE, so no mark
   * equals the generation the calling round then uses.
   */
  private void resetMarks() {
    generation = -2147483647;
    int i = 81;
    while (i-- > 0) {
      seenMarks[i] = Integer.MIN_VALUE;
    }
  }

}
