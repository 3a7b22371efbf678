/*
 * Parses text by interpreting fixed tables of integer opcodes, one table per grammar rule, and
 * builds a tree of ParseTree nodes. parse keeps three local stacks: call frames of (position,
 * resume offset, rule), saved input positions for backtracking, and lists of partial child nodes.
 * A rule reference pushes a frame and a fresh child list. Running off the end of a rule's code
 * pops the frame, restores the caller and merges or drops that rule's children depending on the
 * last result. The instance holds only the rule tables, so no parse state carries over between
 * calls.
 */
package com.mathworks.mde.embeddedoutputs.parser;

import java.util.ArrayList;

public class MATLABOutputPEG {

	/**
	 * True when the sl table entries starting at fc, read as chars, equal the text at offset; for
	 * example offset 5, sl 3 and len 7 gives 8 > 7 and fails before any char is read.
	 */
	private boolean my_strcmp(String text, int len, int offset, int[] code, int fc, int sl) {
		if (offset + sl > len) return false;
		for (int i = 0; i < sl; i++) {
			if (text.charAt(offset + i) != (char)code[fc + i]) return false;
		}
		return true;
	}

	/**
	 * Replaces the top child list with one node spanning begin to end that wraps matched, so the
	 * caller sees this rule as a single child.
	 */
	private void recordRule(ArrayList<ArrayList<ParseTree>> records, int ruleId, int size, int name, int begin, int end, ArrayList<ParseTree> matched) {
		int n = matched.size();
		// a rule flagged 0 passes a single matched child through without wrapping it
		if (ruleId == 0 && n == 1) {
			records.set(size - 1, matched);
		} else {
			ArrayList<ParseTree> list = new ArrayList<ParseTree>();
			list.add(new ParseTree(name, begin, end, matched));
			records.set(size - 1, list);
		}
	}

	/**
	 * Pops the top child list; on success its nodes are appended after those of the list beneath,
	 * and on failure they are discarded.
	 */
	private void joinRecords(ArrayList<ArrayList<ParseTree>> records, boolean result) {
		int N = records.size();

		// Every push of a child list is paired with a join, so an empty stack means the opcodes
		// and stacks are out of step.
		if (N == 0) throw new RuntimeException("empty record list");

		ArrayList<ParseTree> last = records.remove(N - 1);

		if (N > 1 && last.size() > 0) {
			if (result) {
				// A new list is built because the shared empty record is pushed many times, and
				// appending to it in place would leak nodes into every later push.
				ArrayList<ParseTree> list = new ArrayList<ParseTree>();
				list.addAll(records.get(N - 2));
				list.addAll(last);
				records.set(N - 2, list);
			}
		}
	}

	/**
	 * Returns the root child list when the whole grammar succeeds and produced at least one node;
	 * otherwise null.
	 */
	public ArrayList<ParseTree> parse(String text) {
		int[][] rules = fRules;

		int rule = 0; // Always start with the same rule
		int id = 0;
		int len = text.length();
		int L = rules.length;
		int pos = 0;
		int fc = 0;
		Object errorString = null;
		int error = 0;
		ArrayList<Integer> stack = new ArrayList<Integer>();
		ArrayList<Integer> results = new ArrayList<Integer>();
		ArrayList<ArrayList<ParseTree>> records = new ArrayList<ArrayList<ParseTree>>();
		boolean result = true;

		// The bottom frame is position 0, resume offset 0 and rule 0; popping it empties the stack
		// and ends the loop.
		stack.add(0);
		stack.add(0);
		stack.add(rule);

		ArrayList<ParseTree> record = new ArrayList<ParseTree>();
		records.add(record);

		int[] code = rules[rule];
		int codelen = code.length;
			
		while (stack.size() > 0) {
			int n = stack.size();
			// End of a rule's code: resume the caller at its saved offset, pop the position saved
			// by the call and rewind to it on failure.
			if (fc >= codelen) {
				if (n > 3) {
					rule = stack.get(n - 4);
					code = rules[rule];
					codelen = code.length;
					fc = stack.get(n - 2);
					int position = results.remove(results.size() - 1);
					if (!result) pos = position;
					joinRecords(records, result);
				}
				stack.remove(n - 1);
				stack.remove(n - 2);
				stack.remove(n - 3);
				n = stack.size();
				continue;
			}
			id = code[fc];
			int length;
			switch (id) {
				case 0: // push current pos
					{
						results.add(pos);
						records.add(record);
						fc++;
					}
					break;
				case 1: // pop position, but keep result
					{
						int last = results.remove(results.size() - 1);
						if (!result) pos = last;
						joinRecords(records, result);
						fc++;
					}
					break;
				case 2: // rule ref -  add the next
					{
						// Table references are one-based, so an operand of 3 enters rule index 2.
						int target = code[fc + 1] - 1;
						fc += 2;
						rule = target;
						code = rules[rule];
						codelen = code.length;
						results.add(pos);
						records.add(record);
						stack.add(pos);
						stack.add(fc);
						stack.add(rule);
						fc = 0;
					}
					break;
				case 3: // chars
					{
						int L2 = code[fc + 1];
						result = my_strcmp(text, len, pos, code, fc + 2, L2);
						if (result) pos += L2;
						// Skips the opcode, the length and the L2 char codes whether or not they
						// matched.
						fc = fc + L2 + 2;
					}
					break;
				case 4: // negation - remove position but reset match
					{
						int position = results.remove(results.size() - 1);
						if (!result) pos = position;
						joinRecords(records, result);
						result = true;
						fc++;
					}
					break;
				case 5: // greedy loop
					{
						// The two top results entries are the any-success flag pushed by opcode 9
						// and the last good position; on success the negative operand jumps back
						// to the loop body.
						if (result && results.get(results.size() - 2) > 0) {
							fc += code[fc + 1];
							results.set(results.size() - 1, pos); // reset position
						} else if (result) {
							fc += code[fc + 1];
							results.set(results.size() - 1, pos);
							results.set(results.size() - 2, 1);

							joinRecords(records, result);
							records.add(record);
						} else {
							// failed - reset to last position
							fc += 2;
							// Rewind to the end of the last successful pass; the loop as a whole
							// succeeds only if some pass matched.
							pos = results.get(results.size() - 1);
							result = results.get(results.size() - 2) > 0;
							results.remove(results.size() - 1);
							results.remove(results.size() - 1);
							joinRecords(records, result);
						}
					}
					break;
				case 6: // repeat
					{
						joinRecords(records, result);
						if (result) {
							fc += code[fc + 1];
							results.set(results.size() - 1, pos);
							records.add(record);
						} else {
							// A failed repetition rewinds to the saved position and still
							// succeeds, so zero passes are allowed.
							fc += 2;
							pos = results.remove(results.size() - 1);
							result = true;
						}
					}
					break;
				case 9: // set loop index
					{
						results.add(0);
						fc++;
					}
					break;
				case 7: // negative match
				case 8: // positive match
					{
						if (id == 7) result = !result;
						// Lookahead: the position is always restored and any children are dropped;
						// 7 inverts the result.
						pos = results.remove(results.size() - 1);
						joinRecords(records, false);
						fc++;
					}
					break;
				case 10: // positive optional
					{
						joinRecords(records, result); // always join
						// On success continue past the operand; on failure rewind and jump forward
						// by the operand.
						if (result) {
							fc += 2;
							records.add(record);
						} else {
							pos = results.remove(results.size() - 1);
							fc += code[fc + 1];
						}
					}
					break;
				case 11: // negative optional
					{
						joinRecords(records, result);
						if (result) {
							results.remove(results.size() - 1);
							fc += code[fc + 1];
						} else {
							fc += 2;
							records.add(record);
						}
					}
					break;
				case 12:
				case 15: // single character
					{
						if (pos >= len) {
							result = false;
						} else {
							char chr = (char)code[fc + 1];
							result = text.charAt(pos) == chr;
						}
						if (result) pos++;
						fc += 2;
					}
					break;
				case 13: // rule done
					{
						if (result) {
							int ruleId = code[fc + 1];							
							// The top frame entry is the current rule index, which becomes the
							// node name.
							int name = stack.get(stack.size() - 1);
							int begin = 0;
							if (results.size() > 0) begin = results.get(results.size() - 1);
							int size = records.size();
							ArrayList<ParseTree> matched = records.get(size - 1);
							recordRule(records, ruleId, size, name, begin, pos, matched);
						}
						fc += 2;
					}
					break;
				case 14: // always true
					{
						result = true;
						fc++;
					}
					break;
				case 16: // char class
				case 17: // negative char class
					{
						int L2 = code[fc + 1];
						int j = fc + 2;
						// Skips all L2 lo/hi pairs up front; two ranges advance fc by 6.
						fc = fc + L2 * 2 + 2;
						if (pos < len) {
							char chr = text.charAt(pos);
							while (L2 > 0) {
								 L2--;
								int lo = code[j++];
								int hi = code[j++];
								result = chr >= lo && chr <= hi;
								if (result) break;
							}
							// Inverted classes still fail at end of input because that branch sets
							// false directly.
							if (id == 17) result = !result;
						} else {
							result = false;
						}
						if (result) pos++;
					}
					break;
				case 21: // any character
					{
						result = pos < len;
						if (result) pos++;
						fc++;
					}
					break;
				case 26: // eof
					{
						result = pos == len;
						fc++;
					}
					break;
				default:
					throw new RuntimeException("not done");
			}
		}

		if (result && records.size() > 0 && records.get(0).size() > 0) {
			return records.get(0);
		}

		return null;
	}

	/**
	 * Listed in rule-index order, the same index that parse stores as a node's name.
	 */
	private String[] fRuleNames = {"S","UnknownLine","Block","Name","Matrix","Header","Number","Columns","ColumnHeader","ColumnRow","Entry","Float","Special","Cell"};
	/**
	 * Row i is the opcode table for rule i; rule-reference operands name it as i + 1.
	 */
	private int[][] fRules = {{0,0,2,3,11,5,2,2,1,6,-8,13,2},{0,0,17,1,10,10,6,-4,10,5,15,10,1,13,2},{0,15,10,10,31,2,4,10,27,3,2,32,61,10,21,0,3,1,32,6,-3,10,13,15,10,10,9,15,10,10,5,2,5,1,13,2},{0,16,2,97,122,65,90,10,16,0,16,4,97,122,65,90,48,57,95,95,6,-10,1,13,0},{0,0,2,6,4,10,9,9,0,2,8,5,-2,1,13,2},{0,3,7,32,32,32,49,46,48,101,10,27,2,7,10,23,3,2,32,42,10,17,0,3,1,32,6,-3,10,9,15,10,10,5,15,10,1,13,2},{0,0,16,2,43,43,45,45,4,10,11,9,0,16,1,48,57,5,-4,1},{0,0,2,9,4,10,15,9,0,2,10,5,-2,10,7,0,15,10,4,1,13,2},{0,0,3,1,32,6,-3,10,74,3,6,67,111,108,117,109,110,10,64,0,3,1,115,4,10,57,3,1,32,10,52,2,7,10,48,0,0,3,9,32,116,104,114,111,117,103,104,32,10,5,2,7,1,4,10,27,0,3,1,32,6,-3,10,19,15,10,10,15,0,3,1,32,6,-3,10,7,0,15,10,4,1,13,0},{0,9,0,2,11,5,-2,10,13,0,3,1,32,6,-3,10,5,15,10,1,13,2},{0,0,2,12,10,27,0,0,3,1,32,10,18,16,2,43,43,45,45,10,10,2,12,10,6,3,1,105,1,4,1,11,5,2,14,1,13,2},{0,9,0,3,1,32,5,-3,10,57,0,16,2,43,43,45,45,4,10,47,0,2,13,11,41,0,2,7,10,35,0,0,3,1,46,10,5,2,7,1,4,10,22,0,0,3,1,101,10,13,16,2,43,43,45,45,10,5,2,7,1,4,1,1,1,13,0},{0,3,3,78,97,78,11,8,3,3,73,110,102,1,13,0},{0,9,0,3,1,32,5,-3,10,20,3,1,91,10,15,0,17,1,93,93,6,-4,10,6,3,1,93,1,13,0}};

}
