/* Stand-in for the host application's type (the host is not to be had): the root of the model tree, with
   the open models, the listeners of model changes and the command stack. */
package com.xj.anylogic.objectmodel.elements;

import com.xj.anylogic.objectmodel.commands.PropertyChangeCommand;
import com.xj.anylogic.objectmodel.elements.treegroups.AbstractGroup;
import com.xj.anylogic.objectmodel.elements.treegroups.ITreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class AnylogicWorkspace extends AbstractGroup {
	private static final AnylogicWorkspace WORKSPACE = new AnylogicWorkspace();
	private static final CommandStack COMMAND_STACK = new CommandStack();

	final List<AbstractModelElement> models = new ArrayList<AbstractModelElement>();
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private AnylogicWorkspace() {
		super("Workspace", null);
	}

	public static AnylogicWorkspace getWorkspace() {
		return WORKSPACE;
	}

	public static CommandStack getCommandStack() {
		return COMMAND_STACK;
	}

	public void addModel(AbstractModelElement model) {
		model.attach(null, this);
		models.add(model);
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return models.toArray(new ITreeNode[models.size()]);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	void firePropertyChange(Object source, String propertyName, Object oldValue, Object newValue) {
		listeners.firePropertyChange(new PropertyChangeEvent(source, propertyName, oldValue, newValue));
	}

	/** Runs the model's commands. */
	public static class CommandStack {
		public void execute(PropertyChangeCommand command) {
			command.execute();
		}
	}
}
