package app.crypto;

import strings.StringDecoder;

public class MinHeap {

    // fields

    /** Array of HuffmanNode's */
    public HuffmanNode heap[];
    /** current size */
    public int size = 0;

    // constructor

    /** Class constructor. Constructs a Min-Heap from an array of frequencies.
     *
     * @param frequencies array of frequency counts
     * @param arraySize capacity of the heap
     * @exception CodedException on error
     */
    public MinHeap(short[] frequencies, int arraySize) throws CodedException {
        heap = new HuffmanNode[arraySize];
        size = 0;
        // Convert freq[] to heap entries
        for (int i = 0; i < frequencies.length; i++) {
            if (frequencies[i] != 0)
                heap[size++] = new HuffmanNode(frequencies[i], i);
        }
        if (size < 2)
            throw new CodedException(132, StringDecoder.decode("", 5));
        // Heapify
        for (int i = (size / 2) - 1; i >= 0; i--) {
            siftDown(i);
        }
    }

    // public methods

    /**
     * Returns the top, least frequent element on a heap.
     *
     * @return least "weight" HuffmanNode
     * @exception CodedException on error
     */
    public HuffmanNode poll() throws CodedException {
        if (size < 1)
            throw new CodedException(199, StringDecoder.resolve(4, ""));
        HuffmanNode result = heap[0];
        heap[0] = heap[size - 1];
        size--;
        siftDown(0);
        return result;
    }

    /**
     * Moves (or "sifts") an element down the heap until it's in the proper
     * position.
     *
     * @param i heap position
     */
    public final void siftDown(int i) {
        int left = 2 * i;
        int right = left + 1;
        int big = 50000000; // infinity

        int leftFreq = right < size ? heap[left + 1].weight
                : big;
        int rightFreq = left + 2 < size ? heap[left + 2].weight
                : big;
        int smallest = i;
        if (leftFreq < heap[i].weight)
            smallest = right;
        if (rightFreq < heap[smallest].weight)
            smallest = left + 2;
        if (smallest != i) {
            HuffmanNode t = heap[i];
            heap[i] = heap[smallest];
            heap[smallest] = t;
            siftDown(smallest);
        }
    }
}
