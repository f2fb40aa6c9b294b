/*
 * Keeps a history of pasted logic lists, each paired with the row where the paste started, on two
 * parallel stacks.
 */
package com.weltatia.ks.utils;

import com.weltatia.ks.entity.LogicObj;

import java.util.ArrayList;
import java.util.Stack;

// Stacks of pasted logic lists and their start rows
public class PasteLogicHistory {
	private Stack<ArrayList<LogicObj>> logicStack = new Stack<ArrayList<LogicObj>>();
	private Stack<Integer> indexStack = new Stack<Integer>();

	public boolean clearHistory() {
		indexStack.clear();
		logicStack.clear();
		return logicStack.isEmpty();
	}

	public void pushState(ArrayList<LogicObj> copiedLogics, Integer startRow) {
		// The clone is shallow: later changes to the list do not affect the stored copy, but the
		// LogicObj elements themselves are shared.
		logicStack.push((ArrayList<LogicObj>) copiedLogics.clone() );
		indexStack.push(startRow);
	}

	public boolean isHistoryEmpty() {
		return logicStack.isEmpty();
	}
	
	public ArrayList<LogicObj> popLogic() {
		// Pop the index as well to keep both stacks aligned; popping an empty stack throws
		// EmptyStackException.
		return logicStack.pop();
	}
	
	public Integer popIndex() {
		return indexStack.pop();
	}

}
