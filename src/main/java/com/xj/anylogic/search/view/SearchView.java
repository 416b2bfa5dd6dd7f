/*
 * Eclipse view that shows search results as a filtered tree of model elements, with result entries
 * as leaves, and steps the user through individual matches. The search manager notifies the view
 * and its toolbar actions of result changes, and resultsUpdated pushes the manager's results into
 * the content provider and refreshes the tree. Next and previous navigation finds neighbouring
 * leaves by climbing parents and stepping to siblings, wrapping to the first or last leaf of the
 * input. selectMatch selects a match, opens the matching editor or the property sheet, and then
 * notifies both location listeners and select-model-element listeners. init must run before
 * createPartControl, which must run before resultsUpdated, setResults or dispose, because those
 * use the content provider, the tree viewer and the actions created there.
 */
package com.xj.anylogic.search.view;

import com.xj.anylogic.ImageManager;
import com.xj.anylogic.ImageManager.ImageType;
import com.xj.anylogic.actions.showin.ShowInGEAction;
import com.xj.anylogic.actions.showin.ShowInJavaEditorAction;
import com.xj.anylogic.objectmodel.elements.AbstractContainerElement;
import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.AnylogicWorkspace;
import com.xj.anylogic.objectmodel.elements.Expression;
import com.xj.anylogic.objectmodel.elements.JavaClass;
import com.xj.anylogic.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.anylogic.objectmodel.elements.graphical.StatisticsItem;
import com.xj.anylogic.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.xj.anylogic.objectmodel.elements.graphical.variables.CustomExpression;
import com.xj.anylogic.objectmodel.elements.util.ModelUtilities;
import com.xj.anylogic.objectmodel.support.indication.Indicator;
import com.xj.anylogic.objectmodel.support.indication.IndicatorManager;
import com.xj.anylogic.search.ISearchResultsListener;
import com.xj.anylogic.search.SearchManager;
import com.xj.anylogic.search.SearchPlugin;
import com.xj.anylogic.search.SearchResultEntry;
import com.xj.anylogic.search.resources.Messages;
import com.xj.anylogic.views.IModelElementsView;
import com.xj.anylogic.views.ISelectModelElementListener;
import com.xj.anylogic.views.SelectModelElementObserver;
import com.xj.anylogic.views.modeltree.ModelTreeViewDecoratingProvider;
import com.xj.anylogic.views.modeltree.ModelTreeViewLabelProvider;
import com.xj.anylogic.views.properties.tabbed.PropertySheetPage;
import com.xj.anylogic.views.search.ISearchLocationListener;
import com.xj.anylogic.views.search.ISearchLocationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class SearchView extends ViewPart implements ISearchResultsListener, IModelElementsView, ISearchLocationProvider {
	/**
	 * Empty map used to provide immutable empty results 
	 * and avoid excessive instantiation of objects with same content.
	 */
	private static final Map<AbstractModelElement, Map<String, SearchResultEntry>> emptyResults = Collections.emptyMap();
	
	/**
	 * The ID of the view.
	 */
	public static final String ID = "com.xj.anylogic.search.view.SearchView";
	/**
	 * Maximum length of a formatted search: the view's content description and the history entries.
	 */
	static final int MAX_NAME_LENGTH = 50;


	/**
	 * Null until createPartControl creates it; dispose and every navigation method dereference it.
	 */
	private TreeViewer treeViewer = null;
	/**
	 * Created in init and shared with the navigation helpers below, so parent and child lookups
	 * there match what the tree shows.
	 */
	SearchViewContentProvider contentProvider;
	private ShowNextMatchAction showNextMatchAction;
	private ShowPreviousMatchAction showPreviousMatchAction;
	private ExpandAllAction expandAllAction;
	private CollapseAllAction collapseAllAction;
	
	private SearchAgainAction searchAgainAction;
	private SearchHistoryMenuAction historyMenuAction;

	/**
	 * add and remove lock on this list; addLocationListener keeps it free of duplicates.
	 */
	private final List<ISearchLocationListener> locationListeners = new ArrayList<ISearchLocationListener>();

	/**
	 * Built-in listener, registered in createPartControl, that mirrors each located element into
	 * the property sheet.
	 */
	private ISearchLocationListener locationListener = new ISearchLocationListener(){
		public void locate(Indicator indicator, int locationType) {
			// 2 = property location
			if (locationType==2) {
				// Expression, StatisticsItem and GISShapeFile matches are shown through their
				// parent's property page, so the parent is selected instead.
				AbstractModelElement obj = indicator.getElement();
				if (obj instanceof Expression) {
					obj = obj.getParent(); 
				} else if (obj instanceof StatisticsItem) {
					obj = obj.getParent();
				} else if (obj instanceof GISShapeFile) {
					obj = obj.getParent();
				}
				selectInPropertySheet(obj);
			}
		}
		public void locate(AbstractModelElement element) {
			selectInPropertySheet(element);
		}
		private void selectInPropertySheet(AbstractModelElement element) {
			// Both locateIndicator and locateElement call showView for the property sheet before
			// notifying listeners, so this lookup follows that call.
			IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(IPageLayout.ID_PROP_SHEET);
			view.getAdapter(PropertySheetPage.class).selectionChanged(view, new StructuredSelection(element));
		}
	};
	
	/**
	 * Entry and 0-based match index last chosen by selectMatch; currentResult is set to null only
	 * when something other than an entry or a model element is selected.
	 */
	SearchResultEntry currentResult = null;
	int currentMatchIndex;
	/**
	 * Receives the tree's selection at the end of every selectMatch call.
	 */
	private SelectModelElementObserver selectObserver = new SelectModelElementObserver();
	
	@Override
	public void dispose() {
		super.dispose();
		
		SearchManager searchManager = SearchManager.getSearchManager();
		searchManager.removeListener(this);
		searchManager.removeListener(showPreviousMatchAction);
		searchManager.removeListener(showNextMatchAction);
		searchManager.removeListener(searchAgainAction);
		searchManager.removeListener(historyMenuAction);
		
		searchManager.removeListener(expandAllAction);
		searchManager.removeListener(collapseAllAction);
		treeViewer.removeSelectionChangedListener(showNextMatchAction);
		treeViewer.removeSelectionChangedListener(showPreviousMatchAction);
	}


	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// The provider is created here so that it exists before createPartControl attaches it to
		// the tree.
		contentProvider = new SearchViewContentProvider();
	}

	/**
	 * Compares by identity (==), not equals, and returns -1 when the element is absent; a node is
	 * found only if getChildren returns the very same object again.
	 */
	private static int indexOf(Object[] array, Object element) {
		for (int i=0; i<array.length; i++) {
			if (element==array[i]) {
				return i; 
			}
		}
		return -1;
	}
	
	/**
	 * Images are resolved from the search plugin's bundle; setActionImage uses this manager for
	 * every toolbar icon.
	 */
	static final ImageManager IMAGE_MANAGER = ImageManager.getInstance(SearchPlugin.getDefault().getBundle());

	/**
	 * The expand and collapse actions take the tree viewer, so this must run after treeViewer is
	 * created.
	 */
	private void createActions() {
		showNextMatchAction = new ShowNextMatchAction(this);
		showPreviousMatchAction = new ShowPreviousMatchAction(this);
		expandAllAction = new ExpandAllAction(treeViewer);
		collapseAllAction = new CollapseAllAction(treeViewer);
		searchAgainAction= new SearchAgainAction(this);
		historyMenuAction = new SearchHistoryMenuAction();
	}
	
	private Composite container;
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		GridLayout containerLayout = new GridLayout();
		containerLayout.marginHeight = 0; 
		containerLayout.marginWidth = 0;
		containerLayout.verticalSpacing = 0;
		containerLayout.numColumns = 1;
		container.setLayout(containerLayout);
		// Single selection; DoubleClickOpener asserts that exactly one element is selected.
		treeViewer = new TreeViewer(container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		treeViewer.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		treeViewer.addDoubleClickListener(new DoubleClickOpener());
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new ModelTreeViewDecoratingProvider(new SearchLabelProvider()));
		// The whole workspace is the input, and the content provider hides every node that does
		// not lead to a result.
		treeViewer.setInput(AnylogicWorkspace.getWorkspace());
		getSite().setSelectionProvider(treeViewer);

		createActions();
		// The navigation actions are told of every tree selection change, whether it comes from
		// the user or from selectMatch.
		treeViewer.addSelectionChangedListener(showNextMatchAction);
		treeViewer.addSelectionChangedListener(showPreviousMatchAction);
		
		// Runs before the listeners are registered, so the tree already shows any results the
		// manager holds.
		resultsUpdated(); //Init content provider
		
		SearchManager searchManager = SearchManager.getSearchManager();
		searchManager.addListener(this);
		searchManager.addListener(showPreviousMatchAction);
		searchManager.addListener(showNextMatchAction);
		searchManager.addListener(searchAgainAction);
		searchManager.addListener(historyMenuAction);

		searchManager.addListener(expandAllAction);
		searchManager.addListener(collapseAllAction);

		fillToolBar();
		// Goes through addLocationListener like outside listeners, so the property-sheet listener
		// is notified in the same loop.
		addLocationListener(locationListener);		
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(container, "com.xj.anylogic.core.SearchView");
	}


	/**
	 * Toolbar order is next and previous, then expand and collapse, then search again and history,
	 * with separators between the groups.
	 */
	private void fillToolBar() {
		IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		toolBarManager.add(showNextMatchAction);
		toolBarManager.add(showPreviousMatchAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(expandAllAction);
		toolBarManager.add(collapseAllAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(searchAgainAction);
		toolBarManager.add(historyMenuAction);
	}

	/**
	 * Passing the focus request to the container.
	 */
	public void setFocus() {
		if (container!=null) {
			container.setFocus();
		}
	}

	/**
	 * Selects entry at <code>index</code> in group and notifies the observers.
	 * @param matchOrCategory search result entry or AbstractModelElement  
	 * @param matchIndex 0-based index of match in group; -1 selects the last match
	 * @return indicator of the selected match if a search result entry was given; null otherwise. 
	 */
	Indicator selectMatch(Object matchOrCategory, int matchIndex) {
		Indicator indicator = null;
		ISelection currentSelection = treeViewer.getSelection();
		
		// A result entry is a real match: its element's graphical editor is opened when it is
		// graphical, and then its indicator is located.
		if (matchOrCategory instanceof SearchResultEntry) {
			AbstractModelElement element = ((SearchResultEntry)matchOrCategory).getElement();
			if (element instanceof AbstractGraphicalElement) {
				openGraphicalEditor((AbstractGraphicalElement)element);
			}
			
			currentResult = (SearchResultEntry)matchOrCategory;
			// Example: for an entry with 3 matches, -1 becomes 2, its last match.
			if (matchIndex==-1) matchIndex=currentResult.getMatchCount()-1;
			//This is to avoid toggling tree control state in case that item selected
			if (!(currentSelection instanceof IStructuredSelection) ||
					currentSelection.isEmpty() ||
					((IStructuredSelection)currentSelection).getFirstElement()!=matchOrCategory) {
				treeViewer.setSelection(new StructuredSelection(matchOrCategory), true);
			}
			// The order of the indicator list defines the match indices; an index outside the list
			// makes List.get throw IndexOutOfBoundsException before currentMatchIndex changes.
			indicator = currentResult.getMatchIndicators().get(matchIndex);
			locateIndicator(indicator);
			currentMatchIndex = matchIndex;
		} else {
			if (matchOrCategory instanceof AbstractGraphicalElement) {
				openGraphicalEditor((AbstractGraphicalElement)matchOrCategory);
			}			
			// A plain model element is a category node with no match of its own: it is only shown
			// in the property sheet, and currentResult keeps its old value.
			if (matchOrCategory instanceof AbstractModelElement) {
				locateElement((AbstractModelElement)matchOrCategory);
			} else {
				// Anything else, including null from an empty selection, clears the current entry
				// and the tree selection.
				currentResult = null;
				if (currentSelection!=null && !currentSelection.isEmpty())
					treeViewer.setSelection(StructuredSelection.EMPTY);
			}
		}
		
		// Listeners get the tree's actual selection, which for a category node is not changed by
		// this method.
		selectObserver.notifyListeners((IStructuredSelection)treeViewer.getSelection());
		return indicator;
	}

	private void openGraphicalEditor(AbstractGraphicalElement element) {
		// The editor of the containing element is opened and focused on the element; nothing
		// happens when ModelUtilities finds no container.
		AbstractContainerElement parent = ModelUtilities.getContainer(element);
		if (parent!=null) {
			ShowInGEAction.openGraphicalEditor(parent, element);
		}
	}
	
	public void addSelectModelElementListener(ISelectModelElementListener listener) {
		selectObserver.addSelectModelElementListener(listener);
	}
	
	public void removeSelectModelElementListener(ISelectModelElementListener listener) {
		selectObserver.removeSelectModelElementListener(listener);
	}
	
	/**
	 * Called by the search manager on every result change and once from createPartControl; the
	 * description is the search name formatted to at most MAX_NAME_LENGTH.
	 */
	public void resultsUpdated() {
		SearchManager searchManager = SearchManager.getSearchManager();
		if (searchManager.hasQueries()) {
			setResults(true, searchManager.getResults(), searchManager.formatSearchName(MAX_NAME_LENGTH, true));
		} else {
			setResults(false, null, null);
		}
	}

	void setResults(boolean hasResults, Map<AbstractModelElement, Map<String, SearchResultEntry>> results, String name) {
		// When hasResults is false, the shared immutable empty map replaces the arguments, so the
		// provider never gets a null map from this path.
		contentProvider.setSearchResults(hasResults ? results : emptyResults);
		setContentDescription(hasResults ? name : "");
		// The selection is cleared before refresh so that no entry from the old result set remains
		// selected.
		treeViewer.setSelection(StructuredSelection.EMPTY);
		treeViewer.refresh();
		// results must be non-null when hasResults is true; an empty map reveals nothing.
		if (hasResults && results.size() > 0) {
			treeViewer.reveal(getFirstLeaf(treeViewer.getInput()));
		}
	}

	@Override
	public void historyUpdated() {
	}

	/**
	 * Descends through first children until it reaches a node without children; a childless input
	 * is returned as it is.
	 */
	Object getFirstLeaf(Object node) {
		while(contentProvider.hasChildren(node)) {
			node = contentProvider.getChildren(node)[0];
		}
		return node;
	}
	
	/**
	 * Mirrors getFirstLeaf but follows the last child at each level.
	 */
	Object getLastLeaf(Object node) {
		while(contentProvider.hasChildren(node)) {
			Object[] children = contentProvider.getChildren(node);
			node = children[children.length-1];
		}
		return node;
	}
	
	/**
	 * Climbs until some level has an earlier sibling, then returns that sibling's deepest last
	 * leaf. Example: for the first entry under element B, whose earlier sibling is A, the result
	 * is A's last leaf. From the very first leaf it wraps to the last leaf of the whole tree.
	 */
	Object getPreviousMatch(Object node) {
		Object parent = contentProvider.getParent(node);
		// The climb ends when getParent returns null, above the top level shown in the tree.
		while(parent!=null) {
			Object[] children = contentProvider.getChildren(parent);
			int index = indexOf(children, node);
			if (index>0) {
				return getLastLeaf(children[index-1]);
			}
			node = parent;
			parent = contentProvider.getParent(parent);
		}
		return getLastLeaf(treeViewer.getInput());
	}
	
	/**
	 * Mirror of getPreviousMatch: it returns the first leaf of the next sibling at the nearest
	 * level that has one, and wraps to the first leaf of the tree after the last leaf.
	 */
	Object getNextMatch(Object node) {
		Object parent = contentProvider.getParent(node);
		while(parent!=null) {
			Object[] children = contentProvider.getChildren(parent);
			int index = indexOf(children, node);
			if (index<children.length-1) {
				return getFirstLeaf(children[index+1]);
			}
			node = parent;
			parent = contentProvider.getParent(parent);
		}
		return getFirstLeaf(treeViewer.getInput());
	}
	
	/**
	 * Walks every indicator of every result entry in tree order, starting at the first leaf.
	 * Unlike getNextMatch, it stops at the end instead of wrapping.
	 */
	public final class Iterator implements java.util.Iterator<Indicator>{
		/**
		 * currentEntry and currentIndex give the position next will return; lastEntry and
		 * lastIndex give the one it returned last.
		 */
		private SearchResultEntry currentEntry;
		private int currentIndex;
		private SearchResultEntry lastEntry;
		private int lastIndex;

		private Iterator() {
			seekEntry(getFirstLeaf(treeViewer.getInput()));
			// lastEntry stays null until the first next call, and showPrevious checks that.
			lastEntry = null;
			lastIndex = -1;
		}
		
		private void seekEntry(Object node) {
			/* match indicators ara always under they match result entry, 
			 * so we don't have to search under components
			 */
			while(node!=null && !(node instanceof SearchResultEntry)) {
				node = nextSibling(node);
			}
			currentEntry = (SearchResultEntry)node;
			currentIndex = currentEntry!=null ? 0 : -1;
		}
		
		/**
		 * Same climb as getNextMatch, but it returns null past the last leaf instead of wrapping.
		 */
		private Object nextSibling(Object node) {
			Object parent = contentProvider.getParent(node);
			while(parent!=null) {
				Object[] children = contentProvider.getChildren(parent);
				int index = indexOf(children, node);
				if (index<children.length-1) {
					return getFirstLeaf(children[index+1]);
				}
				node = parent;
				parent = contentProvider.getParent(parent);
			}
			return null;
		}
		
		/**
		 * Selects in the view the indicator returned by the most recent next, one step behind the
		 * iterator's position.
		 */
		public void showPrevious() {
			if (lastEntry==null) {
				throw new NoSuchElementException("Call next() before calling this method");
			}
			selectMatch(lastEntry, lastIndex);
		}
		
		public boolean hasNext() {
			return currentEntry!=null;
		}

		public Indicator next() {
			if (!hasNext()) {
				throw new NoSuchElementException("Check hasNext() before calling this method");
			}
			lastEntry = currentEntry;
			lastIndex = currentIndex;
			List<Indicator> indicators = lastEntry.getMatchIndicators();
			// Stays in the entry while more indicators remain. Example: with 2 indicators, index 0
			// advances to 1, and after index 1 the iterator seeks the next entry.
			if (currentIndex+1 < indicators.size()) {
				currentIndex++; 
			} else {
				seekEntry(nextSibling(currentEntry));
			}
			// Reads from the saved list with the saved index, because the position has already
			// moved on.
			return indicators.get(lastIndex);
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}		
	};
	
 	/**
 	 * Each call starts a fresh walk from the first leaf of the tree as it is now.
 	 */
 	public Iterator iterator() {
		return new Iterator();
	}
	
	public void addLocationListener(ISearchLocationListener listener) {
		// Null is rejected, and a listener that is already registered is not added twice.
		if (listener==null) {
			throw new IllegalArgumentException("listener is null");
		}
		synchronized(locationListeners) {
			if (!locationListeners.contains(listener)) {
				locationListeners.add(listener);
			}
		}
	}
	
	public void removeLocationListener(ISearchLocationListener listener) {
		synchronized(locationListeners) {
			locationListeners.remove(listener);
		}
	}
	
	private void locateIndicator(Indicator indicator) {
		// Marks the indicator active and opens either the property sheet (type 2) or the Java
		// editor (type 1), whichever the indicator has, checking the property location first.
		// Every location listener then gets the indicator and the type, or -1 when the indicator
		// has neither location.
		System.out.println("SearchView.locate("+indicator+")");
		
		IndicatorManager.setActiveIndicator(indicator);
		
		int locationType = -1;
		if (indicator.hasPropertyLocation()) { 
			// property location
			locationType = 2;
			try {
				getSite().getPage().showView(IPageLayout.ID_PROP_SHEET);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		} else if (indicator.hasJavaSourceLocation()) {
			// java source location
			locationType = 1;
			AbstractModelElement element = indicator.getElement();
			// JavaClass elements use their own openJavaEditor overload; other elements use the
			// element overload with a null last argument.
			if (element instanceof JavaClass) {
				ShowInJavaEditorAction.openJavaEditor(getSite().getPage(), (JavaClass)element);
			} else {
				ShowInJavaEditorAction.openJavaEditor(getSite().getPage(), element, null);
			}
		}
		for (ISearchLocationListener listener : locationListeners) {
			listener.locate(indicator, locationType);
		}
	}

	private void locateElement(AbstractModelElement element) {
		// Unlike locateIndicator, this always opens the property sheet, then calls each listener's
		// element overload.
		System.out.println("SearchView.locate("+element+")");
		
		try {
			getSite().getPage().showView(IPageLayout.ID_PROP_SHEET);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		for (ISearchLocationListener listener : locationListeners) {
			listener.locate(element);
		}
	}
	
	static void setActionImage(Action action, String imageName) {
		// The two lookups differ only in the last flag; the true lookup is used as the normal and
		// hover image, the false lookup as the disabled image.
		ImageDescriptor descr = IMAGE_MANAGER.findImage(imageName, ImageType.ACTION_BAR, false, true);
		action.setImageDescriptor(descr);
		action.setHoverImageDescriptor(descr);
		action.setDisabledImageDescriptor(IMAGE_MANAGER.findImage(imageName, ImageType.ACTION_BAR, false, false));	
	}
	
	public void disableForCurrentSearchResults() {
		// Search-again and history are re-enabled only by their own listener callbacks, for
		// example SearchAgainAction on the next results update.
		showPreviousMatchAction.lock();
		showNextMatchAction.lock();
		searchAgainAction.disable();
		historyMenuAction.disable();
	}
	
	/**
	 * Replaces the label and icon for result entries and for the grouped items the content
	 * provider adds; any other element falls back to the model tree provider.
	 */
	private static class SearchLabelProvider extends ModelTreeViewLabelProvider {
		/**
		 * Returns null when no override applies, and both text methods then defer to the
		 * superclass.
		 */
		private String getLabel(Object element) {
			if (element instanceof SearchResultEntry) {
				SearchResultEntry entry = (SearchResultEntry)element;
				int matchesCount = entry.getMatchIndicators().size(); 
				// Example: an entry with 3 indicators gets the matchesFound format filled with its
				// property name and 3, while a single match shows only the property name.
				return matchesCount > 1 ? String.format(Messages.matchesFound, entry.getPropertyNameMessage(), matchesCount) : entry.getPropertyNameMessage();
			} else if (element instanceof Expression) {
				if (element instanceof CustomExpression) {
					return ((CustomExpression)element).getName();
				}
				return Messages.item;
			} else if (element instanceof GISShapeFile) {
				return Messages.shapeFile;
			}
			return null;
		}
		
		@Override
		public String getText(Object element) {
			String label = getLabel(element);
			return label!=null ? label : super.getText(element);
		}
		
		@Override
		public StyledString getStyledText(Object element) {
			String label = getLabel(element);
			return label!=null ? new StyledString(label) : super.getStyledText(element);
		}

		@Override
		public Image getImage(Object element) {
			// StatisticsItem gets its own icon here but keeps the default label, while
			// GISShapeFile gets its own label but the default icon.
			if (element instanceof SearchResultEntry) {
				return getImage(ANYLOGIC_IMAGE_MANAGER.findImage("Property", ImageType.OBJECT));
			} else if (element instanceof Expression) {
				if (element instanceof CustomExpression) {
					return getImage(ANYLOGIC_IMAGE_MANAGER.findImage("CustomExpression", ImageType.OBJECT));
				}
				return getImage(ANYLOGIC_IMAGE_MANAGER.findImage("ChartItem", ImageType.OBJECT));
			} else if (element instanceof StatisticsItem) {
				return getImage(ANYLOGIC_IMAGE_MANAGER.findImage("EOStatisticsItem", ImageType.OBJECT));
			}
			return super.getImage(element);
		}
	}

	private class DoubleClickOpener implements IDoubleClickListener {
		/**
		 * A double-click starts at match 0 of an entry, or locates a category element through
		 * selectMatch.
		 */
		public void doubleClick(DoubleClickEvent event) {
            if (event.getSelection() instanceof IStructuredSelection) {
                IStructuredSelection selection = (IStructuredSelection)event.getSelection();
            	// The tree is created with SWT.SINGLE, so only one element can be selected.
            	assert(selection.size()==1);

            	Object match = selection.getFirstElement();
                selectMatch(match, 0);
            }
		}
	}

	
}
