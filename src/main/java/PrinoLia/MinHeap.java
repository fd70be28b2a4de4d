/*
 * Array-based binary min-heap of HuffmanNode ordered by weight, built from a table of counts in
 * which zero entries are skipped. Each remaining entry becomes a node together with its index. The
 * constructor heapifies bottom-up, and extractMin and insert keep the heap order, so repeated
 * extractMin calls return the lowest weights first.
 */
package PrinoLia;

class MinHeap {
    HuffmanNode[] nodes;

    public int size = 0;

    // Stands in for a missing child when sifting down.
    public static int infinity = 50000000;


    private void siftDown(int idx) {
        int left = ((2 * idx) + 1 < size) ? nodes[(2 * idx) + 1].weight : infinity;
        int right = ((2 * idx) + 2 < size) ? nodes[(2 * idx) + 2].weight : infinity;
        int min = idx;
        if (left < nodes[idx].weight)
            min = (2 * idx) + 1;
        if (right < nodes[min].weight)
            min = (2 * idx) + 2;
        if (min != idx) {
            HuffmanNode t = nodes[idx];
            nodes[idx] = nodes[min];
            nodes[min] = t;
            siftDown(min);
        }
    }

    public MinHeap(short[] values, int capacity) throws ZipException {
        this.nodes = new HuffmanNode[capacity];
        this.size = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0)
                this.nodes[this.size++] = new HuffmanNode(values[i], i);
        }
        // Fewer than two nonzero counts is rejected here; a capacity below the number of nonzero
        // counts fails earlier with an array index exception.
        if (this.size < 2)
            throw new ZipException(132, messages[2]);
        // For nodes with weights 5, 3, 7, only n = 0 is sifted: the left child 3 is below 5, the
        // right child 7 is not below 3, so a swap gives 3, 5, 7.
        for (int n = this.size / 2 - 1; n >= 0; n--)
            siftDown(n);
    }


    public HuffmanNode extractMin() throws ZipException {
        if (this.size < 1)
            throw new ZipException(199, messages[0]);
        HuffmanNode min = this.nodes[0];
        // The last node moves to the root and sifts down; the vacated slot still holds a reference
        // but lies past size.
        this.nodes[0] = this.nodes[this.size - 1];
        this.size--;
        siftDown(0);
        return min;
    }


    public void insert(HuffmanNode node) throws ZipException {
        if (this.size == this.nodes.length)
            throw new ZipException(199, messages[1]);
        this.size++;
        int k = this.size - 1;
        // Heavier parents shift down into the hole and the node lands where the climb stops; an
        // equal weight does not move, so the newer node stays below it.
        while (k > 0 && this.nodes[(k - 1) / 2].weight > node.weight) {
            this.nodes[k] = this.nodes[(k - 1) / 2];
            k = (k - 1) / 2;
        }
        this.nodes[k] = node;
    }

    private static final String[] messages = new String[]{
            "",
            "",
            ""
    };
}
