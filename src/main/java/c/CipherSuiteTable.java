/*
 * Builds a Hashtable from Integer keys to values produced by StringDecoder.decode and returns the
 * filled table to the caller. buildTable visits its keys in rising order, from 1 up to 49254 with
 * gaps, pairing a BitOps.combine call for one key with a StringDecoder.put for the next integer.
 * The int that combine returns decides whether that put runs; when the result is zero, a small
 * addend is passed into the next combine call instead. A single expression of nested
 * BitOps.putAndNext calls then covers a second run of keys, and a last put stores the key that the
 * outermost call returns. Each call to buildTable works on its own local state and does not read
 * or write the static suiteMap field.
 */
package c;

import codec.StringDecoder;
import common.util.data.bits.BitOps;

import java.util.Hashtable;

/**
 * Holds the builder as a static method, so callers use CipherSuiteTable.buildTable() without an
 * instance. Each call creates, fills and returns a new Hashtable, so two calls hand back distinct
 * table objects.
 */
public class CipherSuiteTable {

    /**
     * A shared, mutable, static table declared with the raw Hashtable type. buildTable neither
     * assigns nor fills it, so anything stored here must come from whichever code writes to the
     * field. Because it is public and not final, any caller can replace the whole reference.
     */
    public static Hashtable suiteMap = new Hashtable<>();

    // Maps cipher suite codes to their decoded entries.
    public static Hashtable buildTable() {
        // The map this call fills and returns, reached later through the alias table. Every key
        // below is boxed with Integer.valueOf, and a Hashtable matches keys with equals, so a
        // lookup with a Long or Short holding the same number finds nothing. Callers must look up
        // with Integer keys. Because the type is raw, no generic check covers the values, and
        // readers must cast them.
        Hashtable result = new Hashtable<>();
        // Every assignment to a flag variable in this method stores "0". As a result, each later
        // Integer.parseInt(flag) yields 0, and every test on a flag takes the branch that calls
        // BitOps.combine.
        String initialFlag = "0";
        // table, pendingFlag and step are declared without values. Java's definite-assignment rule
        // therefore requires both branches of the next if to set all three before they are read,
        // which is why each branch assigns them.
        Hashtable table;
        String pendingFlag;
        int step;
        // Integer.parseInt("0") returns 0, so the test is false and the else branch runs. That
        // branch stores key 1, sets step to 11 and makes table refer to result. Every later put
        // and BitOps call receives table, so this branch is what points them at the returned map.
        if (Integer.parseInt("0") != 0) {
            int skippedStep = 13;
            table = null;
            pendingFlag = initialFlag;
            step = skippedStep;
        } else {
            // Key 1 is stored directly with StringDecoder.put, before any BitOps call, so it does
            // not depend on any combine result. Keys 1 and 2 are the only keys stored this way
            // before the alternating pattern starts.
            StringDecoder.put(result, Integer.valueOf(1), StringDecoder.decode("", 3009));
            // Setting step to 11 makes the step != 0 test below true, so key 2 is also stored
            // directly. step is not read again after that test.
            step = 11;
            pendingFlag = "0";
            table = result;
        }
        int state;
        String flag;
        // With step at 11, this branch runs: it stores key 2 and sets state to 0. The first
        // combine call, for key 3, therefore receives 0 as its state argument.
        if (step != 0) {
            StringDecoder.put(table, Integer.valueOf(2), StringDecoder.decode("", 34));
            state = 0;
            flag = "0";
        } else {
            step += 11;
            state = step;
            flag = pendingFlag;
        }
        // flag holds "0" here, so the else branch below runs and the combine call for key 3 always
        // executes.
        if (Integer.parseInt(flag) != 0) {
            state += 12;
        } else {
            // First combine call. It receives the table, key 3, the current state (0 here) and 7.
            // Its int result becomes state. A nonzero result leads to key 4 being stored and state
            // being reset to 0. A zero result makes state 6 before the call for key 5.
            state = BitOps.combine("", 1701, table, Integer.valueOf(3), state, 7);
            flag = "0";
        }
        // This test repeats through the rest of the method. A nonzero combine result stores the
        // next integer key and resets state to 0. A zero result adds a fixed number instead.
        // Because that else branch runs only when state is 0, the addition yields exactly that
        // number. As a result, every combine call receives either 0 or the single addend that
        // follows the previous call.
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(4), StringDecoder.decode("", 21));
            state = 0;
            flag = "0";
        } else {
            // Worked case: if combine for key 3 returned 0, state becomes 0 + 6 = 6, key 4 is not
            // stored, and the combine call for key 5 receives 6 instead of 0.
            state += 6;
        }
        // Neither branch above assigns anything but "0" to flag, so parseInt again gives 0 and the
        // combine call for key 5 runs whatever happened to key 4.
        if (Integer.parseInt(flag) != 0) {
            state += 5;
        } else {
            // Call for key 5, with 45 and 11 as its fixed ints and state 0 or 6. A nonzero result
            // stores key 6 with decode(1403). A zero result passes 7 into the call for key 7.
            state = BitOps.combine("", 45, table, Integer.valueOf(5), state, 11);
            flag = "0";
        }
        if (state != 0) {
            // Key 6 is stored only after a nonzero result for key 5. Resetting state to 0 here
            // means the next combine does not see the previous result, only a fresh 0.
            StringDecoder.put(table, Integer.valueOf(6), StringDecoder.decode("", 1403));
            state = 0;
            flag = "0";
        } else {
            state += 7;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 5;
        } else {
            // Call for key 7, receiving state 0 or 7 and the fixed int 9. A zero result means key
            // 8 is skipped and state becomes 14 before the call for key 9.
            state = BitOps.combine("", 5, table, Integer.valueOf(7), state, 9);
            flag = "0";
        }
        if (state != 0) {
            // Key 8 is stored with decode(86) only when the key 7 result is nonzero. In that case,
            // state and flag are both reset so the key 9 call starts from 0.
            StringDecoder.put(table, Integer.valueOf(8), StringDecoder.decode("", 86));
            state = 0;
            flag = "0";
        } else {
            state += 14;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 6;
        } else {
            // Call for key 9, receiving 0 or 14. A zero result skips key 10 and hands 13 to the
            // call for key 11.
            state = BitOps.combine("", 5, table, Integer.valueOf(9), state, 8);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(10), StringDecoder.decode("", 91));
            state = 0;
            flag = "0";
        } else {
            state += 13;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            // Call for key 11, receiving 0 or 13; its second argument is negative (-38). A nonzero
            // result stores key 12 with decode(2709). A zero result makes state 9 for key 13.
            state = BitOps.combine("", -38, table, Integer.valueOf(11), state, 9);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(12), StringDecoder.decode("", 2709));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 8;
        } else {
            // Call for key 13, receiving 0 or 9 and the fixed int 14. A zero result passes 6 to
            // the call for key 15, so the state values never build on one another across several
            // calls.
            state = BitOps.combine("", 1419, table, Integer.valueOf(13), state, 14);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(14), StringDecoder.decode("", 176));
            state = 0;
            flag = "0";
        } else {
            state += 6;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 9;
        } else {
            // Call for key 15, receiving 0 or 6 (the addend after key 13). A nonzero result stores
            // key 16 with decode(121). A zero result gives 9 to the call for key 17.
            state = BitOps.combine("", 51, table, Integer.valueOf(15), state, 10);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(16), StringDecoder.decode("", 121));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 14;
        } else {
            state = BitOps.combine("", 136, table, Integer.valueOf(17), state, 8);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(18), StringDecoder.decode("", -105));
            state = 0;
            flag = "0";
        } else {
            state += 6;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 11;
        } else {
            // Call for key 19, receiving 0 or 6, with 3 as its last argument. A nonzero result
            // stores key 20. A zero result hands 7 to key 21.
            state = BitOps.combine("", 18, table, Integer.valueOf(19), state, 3);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(20), StringDecoder.decode("", 5));
            state = 0;
            flag = "0";
        } else {
            state += 7;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            state = BitOps.combine("", 6, table, Integer.valueOf(21), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(22), StringDecoder.decode("", 28));
            state = 0;
            flag = "0";
        } else {
            state += 5;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            // Call for key 23, receiving 0 or 5 from the step after key 21. A nonzero result
            // stores key 24 with decode(3). A zero result makes state 7 for key 25.
            state = BitOps.combine("", 45, table, Integer.valueOf(23), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(24), StringDecoder.decode("", 3));
            state = 0;
            flag = "0";
        } else {
            state += 7;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 10;
        } else {
            state = BitOps.combine("", 1677, table, Integer.valueOf(25), state, 10);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(26), StringDecoder.decode("", 3021));
            state = 0;
            flag = "0";
        } else {
            state += 10;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 12;
        } else {
            // Call for key 27, receiving 0 or 10 (set after key 25). A zero result skips key 28
            // and gives 12 to the call for key 29.
            state = BitOps.combine("", 165, table, Integer.valueOf(27), state, 11);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(28), StringDecoder.decode("", 987));
            state = 0;
            flag = "0";
        } else {
            state += 12;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 6;
        } else {
            state = BitOps.combine("", 3, table, Integer.valueOf(29), state, 6);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(30), StringDecoder.decode("", 6));
            state = 0;
            flag = "0";
        } else {
            state += 4;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 8;
        } else {
            state = BitOps.combine("", 68, table, Integer.valueOf(31), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(32), StringDecoder.decode("", 32));
            state = 0;
            flag = "0";
        } else {
            state += 14;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 5;
        } else {
            state = BitOps.combine("", 28, table, Integer.valueOf(33), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(34), StringDecoder.decode("", 5));
            state = 0;
            flag = "0";
        } else {
            state += 7;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 13;
        } else {
            // Call for key 35, receiving 0 or 7, with -42 and 15 as its fixed ints. A nonzero
            // result stores key 36 with decode(735). A zero result passes 5 to key 37.
            state = BitOps.combine("", -42, table, Integer.valueOf(35), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(36), StringDecoder.decode("", 735));
            state = 0;
            flag = "0";
        } else {
            state += 5;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 6;
        } else {
            state = BitOps.combine("", 5, table, Integer.valueOf(37), state, 12);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(38), StringDecoder.decode("", 200));
            state = 0;
            flag = "0";
        } else {
            state += 7;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 11;
        } else {
            state = BitOps.combine("", 1911, table, Integer.valueOf(39), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(40), StringDecoder.decode("", -12));
            state = 0;
            flag = "0";
        } else {
            state += 13;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 14;
        } else {
            // Call for key 41, receiving 0 or 13. A nonzero result stores key 42 with decode(120).
            // A zero result makes state 4 for key 43.
            state = BitOps.combine("", 1007, table, Integer.valueOf(41), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(42), StringDecoder.decode("", 120));
            state = 0;
            flag = "0";
        } else {
            state += 4;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 12;
        } else {
            state = BitOps.combine("", 6, table, Integer.valueOf(43), state, 9);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(44), StringDecoder.decode("", 3));
            state = 0;
            flag = "0";
        } else {
            state += 11;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 15;
        } else {
            state = BitOps.combine("", 79, table, Integer.valueOf(45), state, 5);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(46), StringDecoder.decode("", 517));
            state = 0;
            flag = "0";
        } else {
            state += 4;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 14;
        } else {
            state = BitOps.combine("", 1015, table, Integer.valueOf(47), state, 8);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(48), StringDecoder.decode("", 6));
            state = 0;
            flag = "0";
        } else {
            state += 15;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 5;
        } else {
            // Call for key 49, receiving 0 or 15 (set after key 47). A zero result skips key 50
            // and gives 7 to key 51.
            state = BitOps.combine("", 223, table, Integer.valueOf(49), state, 9);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(50), StringDecoder.decode("", 92));
            state = 0;
            flag = "0";
        } else {
            state += 7;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 10;
        } else {
            state = BitOps.combine("", 2, table, Integer.valueOf(51), state, 10);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(52), StringDecoder.decode("", 585));
            state = 0;
            flag = "0";
        } else {
            state += 13;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 6;
        } else {
            state = BitOps.combine("", 261, table, Integer.valueOf(53), state, 13);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(54), StringDecoder.decode("", 989));
            state = 0;
            flag = "0";
        } else {
            state += 13;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 10;
        } else {
            state = BitOps.combine("", 90, table, Integer.valueOf(55), state, 7);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(56), StringDecoder.decode("", 4));
            state = 0;
            flag = "0";
        } else {
            state += 5;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 5;
        } else {
            // Call for key 57, receiving 0 or 5, with -38 again as its second argument. A zero
            // result skips key 58 and gives 12 to the call for key 59.
            state = BitOps.combine("", -38, table, Integer.valueOf(57), state, 5);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(58), StringDecoder.decode("", 61));
            state = 0;
            flag = "0";
        } else {
            state += 12;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 14;
        } else {
            state = BitOps.combine("", 169, table, Integer.valueOf(59), state, 4);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(60), StringDecoder.decode("", -72));
            state = 0;
            flag = "0";
        } else {
            state += 6;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 6;
        } else {
            state = BitOps.combine("", 54, table, Integer.valueOf(61), state, 6);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(62), StringDecoder.decode("", 195));
            state = 0;
            flag = "0";
        } else {
            state += 5;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 10;
        } else {
            state = BitOps.combine("", 101, table, Integer.valueOf(63), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(64), StringDecoder.decode("", 105));
            state = 0;
            flag = "0";
        } else {
            state += 15;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 14;
        } else {
            // Call for key 65, receiving 0 or 15, with 3599 and 5 as its fixed ints. A nonzero
            // result stores key 66 with decode(74). A zero result gives 7 to key 67.
            state = BitOps.combine("", 3599, table, Integer.valueOf(65), state, 5);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(66), StringDecoder.decode("", 74));
            state = 0;
            flag = "0";
        } else {
            state += 7;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 9;
        } else {
            state = BitOps.combine("", 52, table, Integer.valueOf(67), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(68), StringDecoder.decode("", 11));
            state = 0;
            flag = "0";
        } else {
            state += 12;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 8;
        } else {
            state = BitOps.combine("", 63, table, Integer.valueOf(69), state, 8);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(70), StringDecoder.decode("", 57));
            state = 0;
            flag = "0";
        } else {
            // After a zero result for key 69, state becomes 11 and key 70 is skipped. The next
            // call uses key 96, because the keys jump from 70 to 96, so this 11 crosses that gap.
            state += 11;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 13;
        } else {
            // First call after the gap, for key 96, receiving 0 or 11. From here the combine keys
            // are even and the put keys odd, unlike the odd combine keys before. The pairing rule
            // itself is unchanged: a nonzero result stores key 97.
            state = BitOps.combine("", 6, table, Integer.valueOf(96), state, 4);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(97), StringDecoder.decode("", -5));
            state = 0;
            flag = "0";
        } else {
            state += 15;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 4;
        } else {
            // Call for key 98, receiving 0 or 15 (set after key 96). A nonzero result stores key
            // 99 with decode(99). A zero result gives 6 to the call for key 100.
            state = BitOps.combine("", 2695, table, Integer.valueOf(98), state, 14);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(99), StringDecoder.decode("", 99));
            state = 0;
            flag = "0";
        } else {
            state += 6;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 14;
        } else {
            state = BitOps.combine("", -8, table, Integer.valueOf(100), state, 6);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(101), StringDecoder.decode("", 13));
            state = 0;
            flag = "0";
        } else {
            state += 12;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 13;
        } else {
            state = BitOps.combine("", 28, table, Integer.valueOf(102), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(103), StringDecoder.decode("", 33));
            state = 0;
            flag = "0";
        } else {
            state += 10;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 6;
        } else {
            state = BitOps.combine("", 33, table, Integer.valueOf(104), state, 7);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(105), StringDecoder.decode("", 3599));
            state = 0;
            flag = "0";
        } else {
            state += 11;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            state = BitOps.combine("", 138, table, Integer.valueOf(106), state, 10);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(107), StringDecoder.decode("", 62));
            state = 0;
            flag = "0";
        } else {
            state += 12;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 11;
        } else {
            state = BitOps.combine("", 1715, table, Integer.valueOf(108), state, 9);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(109), StringDecoder.decode("", 2491));
            state = 0;
            flag = "0";
        } else {
            // A zero result for key 108 makes state 10 and skips key 109. The next call jumps to
            // key 128, so this 10 carries across the gap from 109 to 128.
            state += 10;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            // Call for key 128, receiving 0 or 10 and the fixed int 13. A nonzero result stores
            // key 129. A zero result gives 9 to key 130.
            state = BitOps.combine("", 17, table, Integer.valueOf(128), state, 13);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(129), StringDecoder.decode("", 4));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 4;
        } else {
            state = BitOps.combine("", -110, table, Integer.valueOf(130), state, 14);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(131), StringDecoder.decode("", 4));
            state = 0;
            flag = "0";
        } else {
            state += 5;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 12;
        } else {
            state = BitOps.combine("", 675, table, Integer.valueOf(132), state, 8);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(133), StringDecoder.decode("", 555));
            state = 0;
            flag = "0";
        } else {
            state += 11;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 5;
        } else {
            // Call for key 134, receiving 0 or 11, with 6 and 15 as its fixed ints. A zero result
            // skips key 135 and hands 6 to key 136.
            state = BitOps.combine("", 6, table, Integer.valueOf(134), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(135), StringDecoder.decode("", 15));
            state = 0;
            flag = "0";
        } else {
            state += 6;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 4;
        } else {
            state = BitOps.combine("", 6, table, Integer.valueOf(136), state, 10);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(137), StringDecoder.decode("", 24));
            state = 0;
            flag = "0";
        } else {
            state += 6;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 15;
        } else {
            state = BitOps.combine("", 84, table, Integer.valueOf(138), state, 9);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(139), StringDecoder.decode("", 158));
            state = 0;
            flag = "0";
        } else {
            state += 13;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 9;
        } else {
            // Call for key 140, receiving 0 or 13. A nonzero result stores key 141 with
            // decode(1881). A zero result makes state 13 for key 142.
            state = BitOps.combine("", 8, table, Integer.valueOf(140), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(141), StringDecoder.decode("", 1881));
            state = 0;
            flag = "0";
        } else {
            state += 13;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 13;
        } else {
            state = BitOps.combine("", 39, table, Integer.valueOf(142), state, 10);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(143), StringDecoder.decode("", 68));
            state = 0;
            flag = "0";
        } else {
            state += 6;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 15;
        } else {
            state = BitOps.combine("", 4, table, Integer.valueOf(144), state, 9);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(145), StringDecoder.decode("", 6));
            state = 0;
            flag = "0";
        } else {
            state += 10;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 13;
        } else {
            state = BitOps.combine("", -56, table, Integer.valueOf(146), state, 14);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(147), StringDecoder.decode("", 6));
            state = 0;
            flag = "0";
        } else {
            state += 15;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 12;
        } else {
            state = BitOps.combine("", 4, table, Integer.valueOf(148), state, 13);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(149), StringDecoder.decode("", 78));
            state = 0;
            flag = "0";
        } else {
            state += 7;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 10;
        } else {
            // Call for key 150, receiving 0 or 7, with 1677 and 2 as its fixed ints. A nonzero
            // result stores key 151. A zero result passes 12 to key 152.
            state = BitOps.combine("", 1677, table, Integer.valueOf(150), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(151), StringDecoder.decode("", 1677));
            state = 0;
            flag = "0";
        } else {
            state += 12;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 14;
        } else {
            state = BitOps.combine("", 1053, table, Integer.valueOf(152), state, 12);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(153), StringDecoder.decode("", 26));
            state = 0;
            flag = "0";
        } else {
            state += 8;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 6;
        } else {
            state = BitOps.combine("", 3, table, Integer.valueOf(154), state, 12);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(155), StringDecoder.decode("", 72));
            state = 0;
            flag = "0";
        } else {
            state += 7;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 10;
        } else {
            state = BitOps.combine("", 1539, table, Integer.valueOf(156), state, 5);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(157), StringDecoder.decode("", 5));
            state = 0;
            flag = "0";
        } else {
            state += 13;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            // Call for key 158, receiving 0 or 13, with -62 and 3 as its fixed ints. A zero result
            // skips key 159 and gives 4 to key 160.
            state = BitOps.combine("", -62, table, Integer.valueOf(158), state, 3);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(159), StringDecoder.decode("", 5));
            state = 0;
            flag = "0";
        } else {
            state += 4;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 6;
        } else {
            state = BitOps.combine("", 3, table, Integer.valueOf(160), state, 8);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(161), StringDecoder.decode("", 142));
            state = 0;
            flag = "0";
        } else {
            state += 10;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 12;
        } else {
            state = BitOps.combine("", 1715, table, Integer.valueOf(162), state, 9);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(163), StringDecoder.decode("", 779));
            state = 0;
            flag = "0";
        } else {
            state += 13;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 15;
        } else {
            state = BitOps.combine("", 40, table, Integer.valueOf(164), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(165), StringDecoder.decode("", 1189));
            state = 0;
            flag = "0";
        } else {
            state += 10;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 13;
        } else {
            // Call for key 166, receiving 0 or 10. A nonzero result stores key 167 with
            // decode(2301). A zero result makes state 14 for key 168.
            state = BitOps.combine("", 145, table, Integer.valueOf(166), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(167), StringDecoder.decode("", 2301));
            state = 0;
            flag = "0";
        } else {
            state += 14;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 6;
        } else {
            state = BitOps.combine("", 567, table, Integer.valueOf(168), state, 9);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(169), StringDecoder.decode("", 51));
            state = 0;
            flag = "0";
        } else {
            state += 10;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            state = BitOps.combine("", 45, table, Integer.valueOf(170), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(171), StringDecoder.decode("", 56));
            state = 0;
            flag = "0";
        } else {
            state += 4;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 10;
        } else {
            state = BitOps.combine("", -69, table, Integer.valueOf(172), state, 12);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(173), StringDecoder.decode("", -11));
            state = 0;
            flag = "0";
        } else {
            state += 7;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 13;
        } else {
            // Call for key 174, receiving 0 or 7. A zero result skips key 175 and gives 9 to the
            // call for key 176.
            state = BitOps.combine("", 5, table, Integer.valueOf(174), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(175), StringDecoder.decode("", 186));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 13;
        } else {
            state = BitOps.combine("", -3, table, Integer.valueOf(176), state, 12);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(177), StringDecoder.decode("", 1085));
            state = 0;
            flag = "0";
        } else {
            state += 6;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 14;
        } else {
            state = BitOps.combine("", 108, table, Integer.valueOf(178), state, 14);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(179), StringDecoder.decode("", 164));
            state = 0;
            flag = "0";
        } else {
            state += 7;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 15;
        } else {
            state = BitOps.combine("", 117, table, Integer.valueOf(180), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(181), StringDecoder.decode("", 27));
            state = 0;
            flag = "0";
        } else {
            state += 15;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 15;
        } else {
            // Call for key 182, receiving 0 or 15. A nonzero result stores key 183 with
            // decode(152). A zero result passes 11 to key 184.
            state = BitOps.combine("", 154, table, Integer.valueOf(182), state, 9);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(183), StringDecoder.decode("", 152));
            state = 0;
            flag = "0";
        } else {
            state += 11;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            state = BitOps.combine("", 6, table, Integer.valueOf(184), state, 12);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(185), StringDecoder.decode("", 151));
            state = 0;
            flag = "0";
        } else {
            state += 8;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 14;
        } else {
            state = BitOps.combine("", 5, table, Integer.valueOf(186), state, 11);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(187), StringDecoder.decode("", 6));
            state = 0;
            flag = "0";
        } else {
            state += 15;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 5;
        } else {
            state = BitOps.combine("", 114, table, Integer.valueOf(188), state, 13);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(189), StringDecoder.decode("", 38));
            state = 0;
            flag = "0";
        } else {
            state += 12;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 8;
        } else {
            // Call for key 190, receiving 0 or 12, with 3355 and 14 as its fixed ints. A zero
            // result skips key 191 and gives 5 to key 192.
            state = BitOps.combine("", 3355, table, Integer.valueOf(190), state, 14);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(191), StringDecoder.decode("", 81));
            state = 0;
            flag = "0";
        } else {
            state += 5;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 15;
        } else {
            state = BitOps.combine("", 25, table, Integer.valueOf(192), state, 7);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(193), StringDecoder.decode("", 6));
            state = 0;
            flag = "0";
        } else {
            state += 8;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 8;
        } else {
            state = BitOps.combine("", 110, table, Integer.valueOf(194), state, 10);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(195), StringDecoder.decode("", 79));
            state = 0;
            flag = "0";
        } else {
            state += 12;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 11;
        } else {
            state = BitOps.combine("", 1911, table, Integer.valueOf(196), state, 12);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(197), StringDecoder.decode("", 149));
            state = 0;
            flag = "0";
        } else {
            // A zero result for key 196 makes state 5 and skips key 197. The next call jumps to
            // key 49153, so this 5 is passed across that gap.
            state += 5;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 10;
        } else {
            // First call of the high key range, for key 49153, receiving 0 or 5. A nonzero result
            // stores key 49154 with decode(-3). A zero result gives 9 to the call for key 49155.
            state = BitOps.combine("", 16, table, Integer.valueOf(49153), state, 13);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49154), StringDecoder.decode("", -3));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            state = BitOps.combine("", 42, table, Integer.valueOf(49155), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49156), StringDecoder.decode("", 799));
            state = 0;
            flag = "0";
        } else {
            state += 8;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 10;
        } else {
            state = BitOps.combine("", 28, table, Integer.valueOf(49157), state, 4);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49158), StringDecoder.decode("", 4));
            state = 0;
            flag = "0";
        } else {
            state += 13;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 15;
        } else {
            state = BitOps.combine("", 40, table, Integer.valueOf(49159), state, 14);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49160), StringDecoder.decode("", 190));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            // Call for key 49161, receiving 0 or 9, with 525 and 11 as its fixed ints. A zero
            // result skips key 49162 and hands 8 to key 49163.
            state = BitOps.combine("", 525, table, Integer.valueOf(49161), state, 11);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49162), StringDecoder.decode("", 3));
            state = 0;
            flag = "0";
        } else {
            state += 8;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 6;
        } else {
            state = BitOps.combine("", 4, table, Integer.valueOf(49163), state, 8);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49164), StringDecoder.decode("", 3));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            state = BitOps.combine("", 605, table, Integer.valueOf(49165), state, 13);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49166), StringDecoder.decode("", 25));
            state = 0;
            flag = "0";
        } else {
            state += 11;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 10;
        } else {
            state = BitOps.combine("", 4, table, Integer.valueOf(49167), state, 12);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49168), StringDecoder.decode("", 167));
            state = 0;
            flag = "0";
        } else {
            state += 11;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 11;
        } else {
            // Call for key 49169, receiving 0 or 11. A nonzero result stores key 49170. A zero
            // result makes state 10 for key 49171.
            state = BitOps.combine("", 6, table, Integer.valueOf(49169), state, 5);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49170), StringDecoder.decode("", 5));
            state = 0;
            flag = "0";
        } else {
            state += 10;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            state = BitOps.combine("", -26, table, Integer.valueOf(49171), state, 9);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49172), StringDecoder.decode("", 5));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 12;
        } else {
            state = BitOps.combine("", 121, table, Integer.valueOf(49173), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49174), StringDecoder.decode("", 6));
            state = 0;
            flag = "0";
        } else {
            state += 15;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 6;
        } else {
            state = BitOps.combine("", -100, table, Integer.valueOf(49175), state, 12);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49176), StringDecoder.decode("", 4));
            state = 0;
            flag = "0";
        } else {
            state += 12;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 8;
        } else {
            // Call for key 49177, receiving 0 or 12, with 3 and 2 as its fixed ints. A zero result
            // skips key 49178 and gives 8 to key 49179.
            state = BitOps.combine("", 3, table, Integer.valueOf(49177), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49178), StringDecoder.decode("", 6));
            state = 0;
            flag = "0";
        } else {
            state += 8;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 12;
        } else {
            state = BitOps.combine("", 4, table, Integer.valueOf(49179), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49180), StringDecoder.decode("", 43));
            state = 0;
            flag = "0";
        } else {
            state += 6;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 15;
        } else {
            state = BitOps.combine("", 114, table, Integer.valueOf(49181), state, 3);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49182), StringDecoder.decode("", 6));
            state = 0;
            flag = "0";
        } else {
            state += 13;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 4;
        } else {
            state = BitOps.combine("", 73, table, Integer.valueOf(49183), state, 6);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49184), StringDecoder.decode("", 675));
            state = 0;
            flag = "0";
        } else {
            state += 10;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 8;
        } else {
            // Call for key 49185, receiving 0 or 10. A nonzero result stores key 49186 with
            // decode(-35). A zero result passes 8 to key 49187.
            state = BitOps.combine("", 329, table, Integer.valueOf(49185), state, 6);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49186), StringDecoder.decode("", -35));
            state = 0;
            flag = "0";
        } else {
            state += 8;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 9;
        } else {
            state = BitOps.combine("", 93, table, Integer.valueOf(49187), state, 3);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49188), StringDecoder.decode("", -46));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            state = BitOps.combine("", 1265, table, Integer.valueOf(49189), state, 8);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49190), StringDecoder.decode("", 189));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 15;
        } else {
            state = BitOps.combine("", 1767, table, Integer.valueOf(49191), state, 11);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49192), StringDecoder.decode("", 1575));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 6;
        } else {
            // Call for key 49193, receiving 0 or 9. A zero result skips key 49194 and gives 9 to
            // the call for key 49195.
            state = BitOps.combine("", 6, table, Integer.valueOf(49193), state, 3);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49194), StringDecoder.decode("", 2331));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            state = BitOps.combine("", 156, table, Integer.valueOf(49195), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49196), StringDecoder.decode("", 3));
            state = 0;
            flag = "0";
        } else {
            state += 12;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 13;
        } else {
            state = BitOps.combine("", 4, table, Integer.valueOf(49197), state, 8);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49198), StringDecoder.decode("", 37));
            state = 0;
            flag = "0";
        } else {
            state += 8;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 15;
        } else {
            state = BitOps.combine("", 1457, table, Integer.valueOf(49199), state, 14);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49200), StringDecoder.decode("", 83));
            state = 0;
            flag = "0";
        } else {
            state += 8;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 14;
        } else {
            // Call for key 49201, receiving 0 or 8. A nonzero result stores key 49202 with
            // decode(5). A zero result makes state 14 for key 49203.
            state = BitOps.combine("", 6, table, Integer.valueOf(49201), state, 9);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49202), StringDecoder.decode("", 5));
            state = 0;
            flag = "0";
        } else {
            state += 14;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 12;
        } else {
            state = BitOps.combine("", 495, table, Integer.valueOf(49203), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49204), StringDecoder.decode("", 21));
            state = 0;
            flag = "0";
        } else {
            state += 4;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 11;
        } else {
            state = BitOps.combine("", 41, table, Integer.valueOf(49205), state, 12);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49206), StringDecoder.decode("", 5));
            state = 0;
            flag = "0";
        } else {
            state += 4;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 9;
        } else {
            state = BitOps.combine("", 121, table, Integer.valueOf(49207), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49208), StringDecoder.decode("", 2079));
            state = 0;
            flag = "0";
        } else {
            state += 14;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 10;
        } else {
            // Call for key 49209, receiving 0 or 14, with 17 and 10 as its fixed ints. A zero
            // result skips key 49210 and hands 9 to key 49211.
            state = BitOps.combine("", 17, table, Integer.valueOf(49209), state, 10);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49210), StringDecoder.decode("", 50));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 4;
        } else {
            state = BitOps.combine("", 45, table, Integer.valueOf(49211), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49212), StringDecoder.decode("", 5));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 15;
        } else {
            state = BitOps.combine("", 150, table, Integer.valueOf(49213), state, 5);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49214), StringDecoder.decode("", 126));
            state = 0;
            flag = "0";
        } else {
            state += 8;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            state = BitOps.combine("", -19, table, Integer.valueOf(49215), state, 5);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49216), StringDecoder.decode("", 6));
            state = 0;
            flag = "0";
        } else {
            state += 8;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 10;
        } else {
            // Call for key 49217, receiving 0 or 8. A nonzero result stores key 49218. A zero
            // result gives 4 to the call for key 49219.
            state = BitOps.combine("", 817, table, Integer.valueOf(49217), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49218), StringDecoder.decode("", 5));
            state = 0;
            flag = "0";
        } else {
            state += 4;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 4;
        } else {
            state = BitOps.combine("", 189, table, Integer.valueOf(49219), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49220), StringDecoder.decode("", 152));
            state = 0;
            flag = "0";
        } else {
            state += 8;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 8;
        } else {
            state = BitOps.combine("", 23, table, Integer.valueOf(49221), state, 9);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49222), StringDecoder.decode("", 158));
            state = 0;
            flag = "0";
        } else {
            state += 11;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 4;
        } else {
            state = BitOps.combine("", -6, table, Integer.valueOf(49223), state, 4);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49224), StringDecoder.decode("", 28));
            state = 0;
            flag = "0";
        } else {
            state += 13;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 11;
        } else {
            // Call for key 49225, receiving 0 or 13. A zero result skips key 49226 and passes 15
            // to key 49227.
            state = BitOps.combine("", 142, table, Integer.valueOf(49225), state, 10);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49226), StringDecoder.decode("", 97));
            state = 0;
            flag = "0";
        } else {
            state += 15;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 7;
        } else {
            state = BitOps.combine("", 4, table, Integer.valueOf(49227), state, 13);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49228), StringDecoder.decode("", -1));
            state = 0;
            flag = "0";
        } else {
            state += 7;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 12;
        } else {
            state = BitOps.combine("", 99, table, Integer.valueOf(49229), state, 14);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49230), StringDecoder.decode("", 5));
            state = 0;
            flag = "0";
        } else {
            state += 6;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 13;
        } else {
            state = BitOps.combine("", 4, table, Integer.valueOf(49231), state, 15);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49232), StringDecoder.decode("", 131));
            state = 0;
            flag = "0";
        } else {
            state += 5;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 5;
        } else {
            // Call for key 49233, receiving 0 or 5, with 3 and 3 as its fixed ints. A nonzero
            // result stores key 49234 with decode(-23). A zero result makes state 10 for key
            // 49235.
            state = BitOps.combine("", 3, table, Integer.valueOf(49233), state, 3);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49234), StringDecoder.decode("", -23));
            state = 0;
            flag = "0";
        } else {
            state += 10;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 6;
        } else {
            state = BitOps.combine("", 1175, table, Integer.valueOf(49235), state, 12);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49236), StringDecoder.decode("", -5));
            state = 0;
            flag = "0";
        } else {
            state += 9;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 13;
        } else {
            state = BitOps.combine("", 34, table, Integer.valueOf(49237), state, 7);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49238), StringDecoder.decode("", 67));
            state = 0;
            flag = "0";
        } else {
            state += 5;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 10;
        } else {
            state = BitOps.combine("", 1215, table, Integer.valueOf(49239), state, 12);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49240), StringDecoder.decode("", 30));
            state = 0;
            flag = "0";
        } else {
            state += 10;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 11;
        } else {
            // Call for key 49241, receiving 0 or 10. A zero result skips key 49242 and gives 7 to
            // the call for key 49243.
            state = BitOps.combine("", 39, table, Integer.valueOf(49241), state, 2);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49242), StringDecoder.decode("", 97));
            state = 0;
            flag = "0";
        } else {
            state += 7;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 12;
        } else {
            state = BitOps.combine("", -96, table, Integer.valueOf(49243), state, 6);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49244), StringDecoder.decode("", 35));
            state = 0;
            flag = "0";
        } else {
            state += 12;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 15;
        } else {
            state = BitOps.combine("", -19, table, Integer.valueOf(49245), state, 14);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49246), StringDecoder.decode("", 925));
            state = 0;
            flag = "0";
        } else {
            state += 8;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 13;
        } else {
            state = BitOps.combine("", 144, table, Integer.valueOf(49247), state, 9);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49248), StringDecoder.decode("", 5));
            state = 0;
            flag = "0";
        } else {
            state += 4;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 5;
        } else {
            // Call for key 49249, receiving 0 or 4. A nonzero result stores key 49250 with
            // decode(5). A zero result hands 13 to key 49251.
            state = BitOps.combine("", 4, table, Integer.valueOf(49249), state, 8);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49250), StringDecoder.decode("", 5));
            state = 0;
            flag = "0";
        } else {
            state += 13;
        }
        if (Integer.parseInt(flag) != 0) {
            state += 11;
        } else {
            state = BitOps.combine("", 162, table, Integer.valueOf(49251), state, 10);
            flag = "0";
        }
        if (state != 0) {
            StringDecoder.put(table, Integer.valueOf(49252), StringDecoder.decode("", 111));
            state = 0;
            flag = "0";
        } else {
            // A zero result for key 49251 makes state 4, which is then passed to the final combine
            // call for key 49253 in the condition below.
            state += 4;
        }
        // Because flag is "0", the ternary evaluates the combine call for key 49253, with state 0
        // or 4 and last argument 2. Its result is tested directly against 0 without being stored,
        // and nonzero stores key 49254.
        if ((Integer.parseInt(flag) != 0 ? state + 10
                : BitOps.combine("", 4, table, Integer.valueOf(49253), state, 2)) != 0) {
            // Last key of the rising sequence. No reset of state or flag follows, because neither
            // variable is read after this point.
            StringDecoder.put(table, Integer.valueOf(49254), StringDecoder.decode("", 5));
        }
        // Each nested call stores one entry and yields the key for the next one.
        StringDecoder.put(table,
                BitOps.putAndNext("", -28, table,
                BitOps.putAndNext("", 33, table,
                BitOps.putAndNext("", 146, table,
                BitOps.putAndNext("", 40, table,
                BitOps.putAndNext("", 20, table,
                BitOps.putAndNext("", 4, table,
                BitOps.putAndNext("", 6, table,
                BitOps.putAndNext("", -22, table,
                BitOps.putAndNext("", 6, table,
                BitOps.putAndNext("", 627, table,
                BitOps.putAndNext("", -36, table,
                BitOps.putAndNext("", -74, table,
                BitOps.putAndNext("", 585, table,
                BitOps.putAndNext("", 741, table,
                BitOps.putAndNext("", 1767, table,
                BitOps.putAndNext("", 53, table,
                BitOps.putAndNext("", 6, table,
                BitOps.putAndNext("", 5, table,
                BitOps.putAndNext("", 4, table,
                BitOps.putAndNext("", 767, table,
                BitOps.putAndNext("", 6, table,
                BitOps.putAndNext("", 27, table,
                BitOps.putAndNext("", 4, table,
                BitOps.putAndNext("", 16, table,
                BitOps.putAndNext("", 759, table,
                BitOps.putAndNext("", 1155, table,
                BitOps.putAndNext("", 4, table,
                BitOps.putAndNext("", 153, table,
                BitOps.putAndNext("", 4, table,
                BitOps.putAndNext("", 4, table,
                BitOps.putAndNext("", 4, table,
                BitOps.putAndNext("", 57, table,
                BitOps.putAndNext("", 118, table,
                BitOps.putAndNext("", 15, table,
                BitOps.putAndNext("", 1599, table,
                BitOps.putAndNext("", 1961, table,
                BitOps.putAndNext("", 6, table,
                BitOps.putAndNext("", -7, table,
                BitOps.putAndNext("", 3, table,
                BitOps.putAndNext("", 1827, table,
                BitOps.putAndNext("", 149, table,
                BitOps.putAndNext("", -53, table,
                BitOps.putAndNext("", 6, table,
                BitOps.putAndNext("", 40, table,
                BitOps.putAndNext("", 93, table,
                BitOps.putAndNext("", 79, table,
                BitOps.putAndNext("", 148, table,
                BitOps.putAndNext("", 10, table,
                BitOps.putAndNext("", 48, table,
                BitOps.putAndNext("", 2, table,
                BitOps.putAndNext("", 589, table,
                BitOps.putAndNext("", -95, table,
                BitOps.putAndNext("", 5, table,
                BitOps.putAndNext("", -48, table,
                BitOps.putAndNext("", -56, table,
                BitOps.putAndNext("", 28, table,
                BitOps.putAndNext("", 5, table,
                BitOps.putAndNext("", 6, table,
                BitOps.putAndNext("", 969, table,
                BitOps.putAndNext("", 12, table,
                BitOps.putAndNext("", 3, table,
                BitOps.putAndNext("", 2079, table,
                BitOps.putAndNext("", 3, table,
                BitOps.putAndNext("", 9, table,
                BitOps.putAndNext("", 1995, table,
                BitOps.putAndNext("", 4, table,
                BitOps.putAndNext("", 5, table,
                BitOps.putAndNext("", 1645, table,
                BitOps.putAndNext("", 3, table,
                BitOps.putAndNext("", 75, table,
                BitOps.putAndNext("", 3, table,
                BitOps.putAndNext("", 4, table,
                BitOps.putAndNext("", 86, table,
                BitOps.putAndNext("", 59, table,
                BitOps.putAndNext("", -45, table,
                BitOps.putAndNext("", -43, table,
                BitOps.putAndNext("", -64, table,
                BitOps.putAndNext("", -22, table,
                BitOps.putAndNext("", 1705, table,
                BitOps.putAndNext("", 5, table,
                BitOps.putAndNext("", 3, table,
                BitOps.putAndNext("", 5, table,
                BitOps.putAndNext("", 51, table,
                BitOps.putAndNext("", 2067, table,
                BitOps.putAndNext("", 5, table,
                BitOps.putAndNext("", -90, table,
                BitOps.putAndNext("", 3, table,
                BitOps.putAndNext("", -27, table,
                BitOps.putAndNext("", 4, table,
                BitOps.putAndNext("", -41, table,
                BitOps.putAndNext("", 141, table,
                Integer.valueOf(49255), 49256), 49257), 49258), 49259), 49260), 49261), 49262), 49263), 49264), 49265),
                49266), 49267), 49268), 49269), 49270), 49271), 49272), 49273), 49274), 49275), 49276), 49277), 49278),
                49279), 49280), 49281), 49282), 49283), 49284), 49285), 49286), 49287), 49288), 49289), 49290), 49291),
                49292), 49293), 49294), 49295), 49296), 49297), 49298), 49299), 49300), 49301), 49302), 49303), 49304),
                49305), 49306), 49307), 49308), 49309), 49310), 49311), 49312), 49313), 49314), 49315), 49316), 49317),
                49318), 49319), 49320), 49321), 49322), 49323), 49324), 49325), 49326), 49327), 52243), 52244), 52245),
                65278), 65279), 65504), 65505), 65664), 131200), 196736), 262272), 327808), 393280), 458944), 4865),
                4866), 4867), 4868), 4869), StringDecoder.decode("", 130));
        // table is the same object as result. The nested putAndNext expression above runs
        // innermost first, because Java evaluates a method's arguments before invoking it. So the
        // call with 141, Integer 49255 and 49256 runs first, and the one with -28 and 4869 runs
        // last. The final put stores decode(130) under whatever key that outermost call returns.
        return table;
    }
}
