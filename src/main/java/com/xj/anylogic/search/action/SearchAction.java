/*
 * Opens the search dialog from a workbench action, turns its choices into a scope of tree nodes,
 * and starts a search through SearchManager after showing SearchView. The scope is either the
 * whole workspace or the selected tree nodes, pruned so that no node sits under another selected
 * node. In replace mode, a one-shot results listener waits for the search history to update. It
 * then opens ReplaceDialog on the results and trims the search history. SearchQueryHistory keeps
 * the dialog choices and the recent pattern and replacement lists in the plugin's dialog settings,
 * which are shared by every instance.
 */
package com.xj.anylogic.search.action;

import com.xj.anylogic.objectmodel.elements.AnylogicWorkspace;
import com.xj.anylogic.objectmodel.elements.treegroups.ITreeNode;
import com.xj.anylogic.search.ISearchResultsListener;
import com.xj.anylogic.search.SearchManager;
import com.xj.anylogic.search.SearchPlugin;
import com.xj.anylogic.search.ui.ReplaceDialog;
import com.xj.anylogic.search.ui.SearchDialog;
import com.xj.anylogic.search.view.SearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class SearchAction implements IWorkbenchWindowActionDelegate
{
	/**
	 * Passed to the search dialog and to each replace dialog. Its values live in static dialog
	 * settings, so they outlive this action.
	 */
	private final SearchQueryHistory history = new SearchQueryHistory(); 
	/**
	 * Set just before a replace search starts and cleared at the end of the listener's
	 * historyUpdated callback. While it is true, run() prints an error and returns without opening
	 * the dialog.
	 */
	private boolean replaceInProgress = false;
	/**
	 * Created on the first run and reused by every later run of this action.
	 */
	private SearchDialog searchDialog = null;
	
	public void run()
	{
		if (replaceInProgress)
		{
			System.err.println("SearchAction.run(): cannot search while replace is in progress");
			return;
		}
		
		if (searchDialog == null)
		{
			searchDialog = new SearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), history);
		}
		
		if (searchDialog.open() == Window.OK)
		{
			try
			{
				// The choices and the pattern are written into the settings before the scope is
				// built or the search starts.
				history.setScopeSelectionOrWorkspace(searchDialog.isScopeSelectionOrWorkspace());
				history.setCaseSensitive(searchDialog.isCaseSensitive());
				history.setUseRegExp(searchDialog.isRegExp());
				history.cacheSearchPattern(searchDialog.getSearchString());
				
				List<ITreeNode> scope = null;
				// True means the search covers the current selection rather than the whole
				// workspace.
				if (searchDialog.isScopeSelectionOrWorkspace())
				{
					scope = new ArrayList<ITreeNode>();
					
					ISelection selectionGeneric = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
					// A selection that is not structured leaves the scope empty, and the search
					// still runs with an empty list.
					if (selectionGeneric instanceof IStructuredSelection)
					{
						IStructuredSelection selection = (IStructuredSelection)selectionGeneric;
						Iterator<Object> selectionIterator = selection.iterator();
						while (selectionIterator.hasNext())
						{
							Object object = selectionIterator.next();
							if (object instanceof ITreeNode)
							{
								scope.add((ITreeNode)object);
							}
						}
					}
					
					// Drops each node that lies under another entry, so each subtree is searched
					// once. For example, [P, child of P, Q] becomes [P, Q]. Two copies of one node
					// collapse to one, since isAncestor counts a node as its own ancestor. After a
					// removal, i-- keeps i on the element that shifted into its place.
					for (int i = 0; i < scope.size(); i++)
					{
						ITreeNode node = scope.get(i);
						for (int j = 0; j < scope.size(); j++)
						{
							if ((j != i) && isAncestor(scope.get(j), node))
							{
								scope.remove(i);
								i--;
								break;
							}
						}
					}
				}
				else
				{
					scope = Collections.singletonList(AnylogicWorkspace.getWorkspace());
				}
				
				// Shown before the search. If showView throws PartInitException, the stack trace
				// is printed and no search is started.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(SearchView.ID);
				
				if (searchDialog.isReplace())
				{
					replaceInProgress = true;
					final SearchManager searchManager = SearchManager.getSearchManager();
					
					// Registered before search() is called, so the listener is in place when the
					// history updates. It removes itself on its first call, so it acts once per
					// replace.
					searchManager.addListener(new ISearchResultsListener()
					{
						@Override
						public void historyUpdated()
						{
							searchManager.removeListener(this);
							
							Map results = searchManager.getResults();
							SearchView view = (SearchView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
									.findView(SearchView.ID);
							view.disableForCurrentSearchResults();
							ReplaceDialog replaceDialog = new ReplaceDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									history, view, results);
							replaceDialog.open();
							
							// With two or more history entries, only the entry at index 0 is
							// removed. With one or none, the whole history is cleared.
							if (searchManager.getCurrentHistorySize() >= 2)
							{
								searchManager.removeFromHistory(Collections.singletonList(Integer.valueOf(0)), 1);
							}
							else
							{
								searchManager.clearHistory();
							}
							
							replaceInProgress = false;
						}
						
						@Override
						public void resultsUpdated()
						{
							// do nothing
						}
					});
				}
				
				// The last argument carries replace mode into the search.
				SearchManager.getSearchManager().search(scope, searchDialog.getSearchString(), searchDialog.isRegExp(),
						searchDialog.isCaseSensitive(), searchDialog.isReplace());
			}
			catch (PartInitException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Walks up from node through getTreeParent, comparing by identity. A node counts as its own
	 * ancestor, and a null possibleAncestor is never an ancestor.
	 */
	private static boolean isAncestor(ITreeNode possibleAncestor, ITreeNode node)
	{
		if (possibleAncestor == null)
		{
			return false;
		}
		
		while (node != null)
		{
			if (node == possibleAncestor)
			{
				return true;
			}
			node = node.getTreeParent();
		}
		
		return false;
	}
	
	/**
	 * Does nothing
	 */
	@Override
	public void dispose()
	{
		// do nothing
	}
	
	/**
	 * Does nothing
	 */
	@Override
	public void init(IWorkbenchWindow window)
	{
		// do nothing
	}
	
	/**
	 * Runs the search.
	 */
	@Override
	public void run(IAction action)
	{
		run();
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
		// do nothing
	}
	
	/**
	 * Stores every value in one static IDialogSettings taken from SearchPlugin, so all instances
	 * read and write the same settings.
	 */
	public static class SearchQueryHistory
	{
		
		private static final int PATTERN_HISTORY_LIMIT = 20;
		private static final int REPLACEMENT_HISTORY_LIMIT = 20;
		
		private final static IDialogSettings dialogSettings = SearchPlugin.getDefault().getDialogSettings();
		private final static String KEY_CASE_SENSITIVE = "caseSensitive";
		private final static String KEY_USE_REG_EXP = "useRegExp";
		private final static String KEY_HISTORY = "history";
		private final static String KEY_REPLACE_HISTORY = "replaceHistory";
		private final static String KEY_SCOPE_SELECTION_OR_WORKSPACE = "scopeSelectionOrWorkspace";
		
		public void setCaseSensitive(boolean caseSensitive)
		{
			dialogSettings.put(KEY_CASE_SENSITIVE, caseSensitive);
		}
		
		public void setUseRegExp(boolean useRegExp)
		{
			dialogSettings.put(KEY_USE_REG_EXP, useRegExp);
		}
		
		public void setScopeSelectionOrWorkspace(boolean scopeSelectionOrWorkspace)
		{
			dialogSettings.put(KEY_SCOPE_SELECTION_OR_WORKSPACE, scopeSelectionOrWorkspace);
		}
		
		/**
		 * Keeps the most recent pattern first, with no duplicates, and at most 20 entries. For
		 * example, caching "a" into ["b","a"] gives ["a","b"], and a 21st distinct pattern drops
		 * the oldest.
		 */
		public void cacheSearchPattern(String pattern)
		{
			String[] oldCache = dialogSettings.getArray(KEY_HISTORY);
			if (oldCache == null)
			{
				dialogSettings.put(KEY_HISTORY, new String[] { pattern });
			}
			else
			{
				LinkedList<String> newCache = new LinkedList<String>(Arrays.asList(oldCache));
				newCache.remove(pattern);
				newCache.addFirst(pattern);
				while (newCache.size() > PATTERN_HISTORY_LIMIT)
				{
					newCache.removeLast();
				}
				dialogSettings.put(KEY_HISTORY, newCache.toArray(new String[newCache.size()]));
			}
		}
		
		/**
		 * Same most-recent-first rule as the pattern list, applied to replacement strings under
		 * their own key and limit.
		 */
		public void cacheReplacement(String replacement)
		{
			String[] oldCache = dialogSettings.getArray(KEY_REPLACE_HISTORY);
			if (oldCache == null)
			{
				dialogSettings.put(KEY_REPLACE_HISTORY, new String[] { replacement });
			}
			else
			{
				LinkedList<String> newCache = new LinkedList<String>(Arrays.asList(oldCache));
				newCache.remove(replacement);
				newCache.addFirst(replacement);
				while (newCache.size() > REPLACEMENT_HISTORY_LIMIT)
				{
					newCache.removeLast();
				}
				dialogSettings.put(KEY_REPLACE_HISTORY, newCache.toArray(new String[newCache.size()]));
			}
		}
		
		public boolean isCaseSensitive()
		{
			return dialogSettings.getBoolean(KEY_CASE_SENSITIVE);
		}
		
		public boolean isUseRegExp()
		{
			return dialogSettings.getBoolean(KEY_USE_REG_EXP);
		}
		
		public boolean isScopeSelectionOrWorkspace()
		{
			return dialogSettings.getBoolean(KEY_SCOPE_SELECTION_OR_WORKSPACE);
		}
		
		/**
		 * Never returns null: it returns an empty array when nothing has been cached yet.
		 */
		public String[] getPatternCache()
		{
			String[] ret = dialogSettings.getArray(KEY_HISTORY);
			if (ret == null)
			{
				ret = new String[0];
			}
			return ret;
		}
		
		public String[] getReplacementCache()
		{
			String[] ret = dialogSettings.getArray(KEY_REPLACE_HISTORY);
			if (ret == null)
			{
				ret = new String[0];
			}
			return ret;
			
		}
		
	}
}
