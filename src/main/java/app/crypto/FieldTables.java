package app.crypto;

import app.util.StringDecoder;

public class FieldTables
{
    public static int dimX;
    public static int dimY;
    public static int dimZ;

    public static Cell[] cells;
    public static FieldElement[] elements;

    public static int[] coefficients;
    public static IntState params;

    public static WorkingState workA;
    public static FieldElement workB;
    public static Accumulator workC;

    public static final int[] seedWords = new int[]
    {
        1420278541, -595116691, 1916432554, -560775795, 1361693039, 1001465014, -2093622250
    };

    static
    {
        workA = new WorkingState();
        workB = new FieldElement();
        workC = new Accumulator();
    }

    public static Boolean initialized = false;
    public static Object initLock = new Object();

    public static void initWork() throws CryptoException
    {
        if (!FieldTables.initialized)
        {
            synchronized (FieldTables.initLock)
            {
                if (!FieldTables.initialized)
                {
                    FieldMath.initBase(workA);
                    FieldMath.loadElement(workB, workA);
                    FieldMath.loadAccumulator(workC, workB);

                    FieldTables.initialized = true;
                }
            }
        }
    }

    public static Object cellsLock = new Object();

    public static void ensureCells() throws CryptoException
    {
        if (cells == null || cells.length == 0)
        {
            synchronized (FieldTables.cellsLock)
            {
                if (cells == null || cells.length == 0)
                {
                    FieldTables.dimX = 8;
                    FieldTables.dimY = 4;
                    FieldTables.dimZ = 14;

                    cells = buildCells(FieldTables.dimX, FieldTables.dimY, FieldTables.dimZ);
                }
            }
        }
    }

    public static Object elementsLock = new Object();

    public static void ensureElements() throws CryptoException
    {
        if (elements == null || elements.length == 0)
        {
            synchronized (FieldTables.elementsLock)
            {
                if (elements == null || elements.length == 0)
                {
                    elements = buildElements();
                }
            }
        }
    }

    public static FieldElement[] buildElements() throws CryptoException
    {
        FieldElement[] result;
        FieldElement elem;

        if (elements != null && elements.length != 0) return elements;
        else elem = new FieldElement();

        FieldMath.copyElement(elem, workB);

        result = new FieldElement[448];
        for (int idx = 0; idx < result.length; ++idx)
        {
            result[idx] = new FieldElement();
        }

        FieldMath.copyElement(result[0], elem);

        // Each entry is the previous one doubled in place
        for (int idx = 1; idx <= result.length - 1; ++idx)
        {
            int[] ySq = new int[16];
            int[] sum = new int[16];
            int[] xSq = new int[16];

            FieldMath.mul(xSq, elem.x, elem.x);
            FieldMath.mul(ySq, elem.y, elem.y);
            FieldMath.add(sum, xSq, ySq);

            FieldMath.add(elem.t1, elem.y, elem.x);
            FieldMath.mul(elem.t2, elem.t1, elem.t1);
            FieldMath.sub(elem.t1, elem.t2, sum);
            FieldMath.sub(elem.t2, ySq, xSq);

            FieldMath.mul(elem.x, elem.z, elem.z);
            FieldMath.add(elem.z, elem.x, elem.x);

            // ySq is reused as a temporary from here on
            FieldMath.sub(ySq, elem.z, sum);
            FieldMath.mul(elem.z, sum, ySq);
            FieldMath.mul(elem.x, ySq, elem.t1);
            FieldMath.mul(elem.y, sum, elem.t2);

            FieldMath.copyElement(result[idx], elem);
        }

        return result;
    }

    public static Cell[] buildCells(int sizeX, int sizeY, int sizeZ) throws CryptoException
    {
        Cell[] result;
        CipherState[] cellStates;
        Accumulator accA;
        Accumulator accB;
        CipherState sTarget;
        int[][] picked;
        int[][] lookup;
        int total;

        if (sizeX < 1 || sizeY < 1 || sizeZ < 1 || (total = sizeX * sizeY * sizeZ) < 446)
        {
            return null;
        }

        accA = new Accumulator();
        accB = new Accumulator();
        sTarget = new CipherState();
        int[] scratch = new int[16];

        if (params == null)
        {
            initParams();
        }

        FieldMath.copyAccumulator(accA, workC);

        cellStates = new CipherState[sizeY - 1];
        for (int cIndex = 0; cIndex < cellStates.length; ++cIndex)
        {
            cellStates[cIndex] = new CipherState();
        }

        picked = new int[sizeX << sizeY - 1][];
        lookup = new int[sizeX << sizeY - 1][];
        result = new Cell[sizeX << (sizeY - 1)];

        for (int cIndex = 0; cIndex < result.length; ++cIndex)
        {
            result[cIndex] = new Cell();
        }

        for (int cIndex = 0; cIndex < picked.length; ++cIndex)
        {
            picked[cIndex] = new int[16];
            lookup[cIndex] = new int[16];
        }

        int[] coeffs = new int[28];
        int wordCount = sizeX * sizeY * sizeZ / 32 + 1;

        if (wordCount < 14) throw new CryptoException(StringDecoder.decode("\u000e605-&c**2g (:;)#`", 989));

        int[] counter = new int[wordCount];

        for (int word = 0; word < wordCount; ++word) counter[word] = 0xFFFFFFFF;
        counter[wordCount - 1] = (int) ((counter[wordCount - 1] & 0xFFFFFFFFL) + ((1 << (total % 32)) & 0xFFFFFFFFL));

        FieldMath.reduceWords(counter, wordCount, 0, params);

        int start = 14 * (counter[0] & 1);
        int other = 14 * (~counter[0] & 1);

        for (int word = 0; word <= 13; ++word)
        {
            coeffs[start + word] = counter[word];
        }

        FieldMath.combineWords(coeffs, other, counter, 14, params.table, params.mid, -1);

        if (params.low > 0)
        {
            int top = other + params.high - 1;
            coeffs[top] = (int) ((coeffs[top] & 0xFFFFFFFFL) + ((1 << params.low) & 0xFFFFFFFFL));
        }

        coefficients = coeffs;

        int row = 0;
        while (row <= sizeX - 1)
        {
            for (int col = 0; col <= sizeY - 1; ++col)
            {
                if (col > 0)
                {
                    FieldMath.toCipherState(sTarget, accA);
                    FieldMath.addCipherState(accB, sTarget);
                }
                else
                {
                    FieldMath.copyAccumulator(accB, accA);
                }

                if (col == sizeY - 1 && row == sizeX - 1) break;

                FieldMath.doubleAccumulator(accA);
                if (col < sizeY - 1) FieldMath.toCipherState(cellStates[col], accA);

                for (int step = 0; step <= sizeZ - 2; ++step)
                {
                    FieldMath.doubleAccumulator(accA);
                }
            }

            // Walk the row's entries in Gray code order, flipping one state per step
            int walk = 0;
            while (true)
            {
                int gray = walk ^ (walk >>> 1);
                int index = (((row + 1) << (sizeY - 1)) - 1) ^ gray;

                FieldMath.toCipherState(sTarget, accB);
                FieldMath.copyCell(result[index], sTarget.coords);
                FieldMath.copy(picked[index], sTarget.z);

                if (walk >= (1 << sizeY - 1) - 1)
                {
                    row++;
                    break;
                }

                int prefix = (walk + 1) ^ ((walk + 1) >>> 1) ^ gray;
                int prefixLen = 0;
                while (prefix > 1)
                {
                    prefix >>>= 1;
                    ++prefixLen;
                }

                if ((gray & (1 << prefixLen)) > 0)
                {
                    FieldMath.addCipherState(accB, cellStates[prefixLen]);
                }
                else
                {
                    int[] tmp;
                    int[] diff;
                    CipherState src;

                    src = cellStates[prefixLen];

                    int[] scaledZ = new int[16];
                    FieldMath.mul(scaledZ, accB.z, src.z);
                    FieldMath.copy(accB.z, scaledZ);

                    Cell targetCell = src.coords;

                    tmp = new int[16];
                    diff = new int[16];

                    FieldMath.sub(diff, accB.y, accB.x);
                    FieldMath.mul(tmp, targetCell.yPlusX, diff);
                    FieldMath.add(diff, accB.x, accB.y);
                    FieldMath.mul(accB.y, targetCell.yMinusX, diff);
                    FieldMath.mul(diff, accB.t2, accB.t1);
                    FieldMath.mul(accB.x, targetCell.t2d, diff);
                    FieldMath.add(accB.t2, tmp, accB.y);
                    FieldMath.sub(accB.t1, accB.y, tmp);
                    FieldMath.add(accB.y, accB.x, accB.z);
                    FieldMath.sub(tmp, accB.z, accB.x);
                    FieldMath.mul(accB.z, tmp, accB.y);
                    FieldMath.mul(accB.x, accB.y, accB.t1);
                    FieldMath.mul(accB.y, tmp, accB.t2);
                }

                walk++;
            }
        }

        int count = sizeX << (sizeY - 1);

        int[] product = new int[16];

        // Invert all picked values at once using a single inversion
        if (count != 0)
        {
            if (count == 1)
            {
                FieldMath.invert(lookup[0], picked[0]);
            }
            else
            {
                FieldMath.copy(lookup[1], picked[0]);
                for (int idx = 1; idx <= count - 2; ++idx)
                {
                    FieldMath.mul(lookup[idx + 1], lookup[idx], picked[idx]);
                }

                int idx = count - 1;
                FieldMath.mul(lookup[0], lookup[idx], picked[idx]);
                FieldMath.invert(product, lookup[0]);
                System.arraycopy(product, 0, lookup[0], 0, product.length);

                for (; idx >= 1; --idx)
                {
                    FieldMath.mul(product, lookup[idx], lookup[0]);
                    System.arraycopy(product, 0, lookup[idx], 0, product.length);

                    FieldMath.mul(product, lookup[0], picked[idx]);
                    System.arraycopy(product, 0, lookup[0], 0, product.length);
                }
            }
        }

        for (int idx = 0; idx <= (sizeX << (sizeY - 1)) - 1; ++idx)
        {
            FieldMath.mul(scratch, result[idx].yMinusX, lookup[idx]);
            FieldMath.normalize(scratch);
            System.arraycopy(scratch, 0, result[idx].yMinusX, 0, scratch.length);

            FieldMath.mul(scratch, result[idx].yPlusX, lookup[idx]);
            FieldMath.normalize(scratch);
            System.arraycopy(scratch, 0, result[idx].yPlusX, 0, scratch.length);

            FieldMath.mul(scratch, result[idx].t2d, lookup[idx]);
            FieldMath.normalize(scratch);
            System.arraycopy(scratch, 0, result[idx].t2d, 0, scratch.length);
        }

        if (FieldMath.isZero(lookup[0]) != 0)
        {
            throw new CryptoException(StringDecoder.decode("\0<:#;<y44(}6>pqgm*", -13));
        }

        return result;
    }

    public static void initParams()
    {
        if (params == null)
        {
            params = new IntState(14, 30, seedWords.length, seedWords);
        }
    }
}
