/*
 * Keeps cut, copy, paste and delete Swing actions in step with keyboard focus. A listener on the
 * current KeyboardFocusManager's "focusOwner" property calls refresh on every focus change.
 * updateActionStates then records the focus owner if it is a JTextComponent, TextEditorComponent
 * or PTEditorControl, and enables the actions that type supports. Each action reads that recorded
 * component through getFocusedComponent and calls the matching operation on it. So an action works
 * on the last supported component, not on whatever holds focus when it fires.
 */
package com.talvitec.gui;

import com.talvitec.gui.editor.PTEditorControl;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JRootPane;
import javax.swing.text.JTextComponent;

import unnamed.TextEditorComponent;

public class ClipboardActionsProvider
{
	/**
	 * Set only by updateActionStates. It stays unchanged while focus is null or on a JRootPane,
	 * and becomes null when another kind of component takes focus.
	 */
	private Component focusedComponent;
	private KeyboardFocusManager focusManager;

	public final Action cutAction = new AbstractAction()
	{
		public final void actionPerformed(ActionEvent actionEvent)
		{
			// Dispatch on the recorded component's runtime type; when it is null or of neither
			// type, the action does nothing.
			if (getFocusedComponent(ClipboardActionsProvider.this) instanceof JTextComponent)
				((JTextComponent) getFocusedComponent(ClipboardActionsProvider.this)).cut();
			else if (getFocusedComponent(ClipboardActionsProvider.this) instanceof TextEditorComponent)
				((TextEditorComponent) getFocusedComponent(ClipboardActionsProvider.this)).cut();
		}
	};

	public final Action copyAction = new AbstractAction()
	{
		public final void actionPerformed(ActionEvent actionEvent)
		{
			if (getFocusedComponent(ClipboardActionsProvider.this) instanceof JTextComponent)
				((JTextComponent) getFocusedComponent(ClipboardActionsProvider.this)).copy();
			else if (getFocusedComponent(ClipboardActionsProvider.this) instanceof TextEditorComponent)
				((TextEditorComponent) getFocusedComponent(ClipboardActionsProvider.this)).copy();
		}
	};

	public final Action pasteAction = new AbstractAction()
	{
		public final void actionPerformed(ActionEvent actionEvent)
		{
			if (getFocusedComponent(ClipboardActionsProvider.this) instanceof JTextComponent)
				((JTextComponent) getFocusedComponent(ClipboardActionsProvider.this)).paste();
			else if (getFocusedComponent(ClipboardActionsProvider.this) instanceof TextEditorComponent)
				((TextEditorComponent) getFocusedComponent(ClipboardActionsProvider.this)).paste();
		}
	};

	public final Action deleteAction = new AbstractAction()
	{
		public final void actionPerformed(ActionEvent actionEvent)
		{
			// Only delete also serves PTEditorControl, by passing the same event on to that
			// control's own deleteAction; the two text types replace their selection with empty
			// text.
			if (getFocusedComponent(ClipboardActionsProvider.this) instanceof JTextComponent)
				((JTextComponent) getFocusedComponent(ClipboardActionsProvider.this)).replaceSelection("");
			else if (getFocusedComponent(ClipboardActionsProvider.this) instanceof TextEditorComponent)
				((TextEditorComponent) getFocusedComponent(ClipboardActionsProvider.this)).replaceSelection("");
			else if (getFocusedComponent(ClipboardActionsProvider.this) instanceof PTEditorControl)
				((PTEditorControl) getFocusedComponent(ClipboardActionsProvider.this)).deleteAction.actionPerformed(actionEvent);
		}
	};

	public ClipboardActionsProvider()
	{
		focusedComponent = null;
		focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

		// All four start disabled and stay so until the first focus change reaches the listener
		// below.
		cutAction.setEnabled(false);
		copyAction.setEnabled(false);
		pasteAction.setEnabled(false);
		deleteAction.setEnabled(false);

		focusManager.addPropertyChangeListener("focusOwner",
			new PropertyChangeListener()
			{
				public final void propertyChange(PropertyChangeEvent e)
				{
					refresh(ClipboardActionsProvider.this);
				}
			}
		);
	}

	private void updateActionStates()
	{
		Component focusOwner;

		// Text components enable all four actions and PTEditorControl enables only delete. Any
		// other non-null component that is not a JRootPane clears the target and disables all
		// four.
		if ((focusOwner = focusManager.getFocusOwner()) instanceof JTextComponent)
		{
			focusedComponent = focusOwner;
			cutAction.setEnabled(true);
			copyAction.setEnabled(true);
			pasteAction.setEnabled(true);
			deleteAction.setEnabled(true);
		}
		else if (focusOwner instanceof TextEditorComponent)
		{
			focusedComponent = focusOwner;
			cutAction.setEnabled(true);
			copyAction.setEnabled(true);
			pasteAction.setEnabled(true);
			deleteAction.setEnabled(true);
		}
		else if (focusOwner instanceof PTEditorControl)
		{
			focusedComponent = focusOwner;
			cutAction.setEnabled(false);
			copyAction.setEnabled(false);
			pasteAction.setEnabled(false);
			deleteAction.setEnabled(true);
		}
		else if ((focusOwner != null) && !(focusOwner instanceof JRootPane))
		{
			focusedComponent = null;
			cutAction.setEnabled(false);
			copyAction.setEnabled(false);
			pasteAction.setEnabled(false);
			deleteAction.setEnabled(false);
		}
	}

	/**
	 * Static entry used by the focus listener to rerun updateActionStates on this provider.
	 */
	public static void refresh(ClipboardActionsProvider clipboardActionsProvider)
	{
		clipboardActionsProvider.updateActionStates();
	}

	public static Component getFocusedComponent(ClipboardActionsProvider clipboardActionsProvider)
	{
		return clipboardActionsProvider.focusedComponent;
	}
}
