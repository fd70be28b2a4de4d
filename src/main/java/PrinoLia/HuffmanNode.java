/*
 * A Huffman tree node whose weight is a frequency. In Codec, internal nodes have symbol -1 and two
 * children.
 */
package PrinoLia;

class HuffmanNode {

	int weight;

	int symbol;

	HuffmanNode left;

	HuffmanNode right;

	HuffmanNode(int weight, int symbol) {
		this.weight = weight;
		this.symbol = symbol;
	}
}
