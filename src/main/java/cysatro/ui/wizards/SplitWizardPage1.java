/*
 * Lets the user pick one bracketed, comma-separated entry from a combo, lists its attributes, and
 * sorts them into numbered groups in a tree by moving selected attributes between list and tree.
 * Every change to the tree rebuilds resultList, one comma-joined string per non-empty group, and
 * the preview text, e.g. "[a,b],[c]". argList holds the attributes not yet placed and is read
 * directly by the list viewer's content provider, so each change is followed by a refresh.
 * getResArg1 and getResArg2 hand the raw combo text and the preview text to the caller.
 */
package cysatro.ui.wizards;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class SplitWizardPage1 extends WizardPage {

	private Text text;
	private Tree tree;
	private String[] paramList;
	private Combo combo;
	private ListViewer listViewer;
	
	/**
	 * Empty until updateResult rebuilds it when a group is added or removed.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	public ArrayList<String> getResultList() {
		return resultList;
	}

	private ArrayList<String> argList;
	
	/**
	 * Create the wizard.
	 */
	protected SplitWizardPage1(String pageName, String[] paramList) {
		super(pageName);
		this.paramList=paramList;
		argList = new ArrayList<String>();
	}
	
	private void updateListContent(){
			// combo text has the form "[a, b, c]"; strip the brackets and split
			String arg = combo.getText();
			// Requires at least two characters, otherwise substring throws; "[a, b]" becomes "a,
			// b", splits into "a" and " b", and trimming gives "a" and "b".
			arg = arg.substring(1, arg.length() - 1);
			String[] tab = arg.split(",");
			// Picking another entry replaces the list outright; attributes already placed in tree
			// groups stay there.
			argList.clear();
			for(String s: tab)
				argList.add(s.trim());
			listViewer.refresh();
	}
	
	/**
	 * Walks only top-level items as groups and their direct children as members. For groups {x,y},
	 * {} and {z}, resultList becomes ["x,y","z"] and the preview "[x,y],[z]".
	 */
	private void updateResult(){
		String result = "";
		TreeItem[] childs = tree.getItems();
		resultList = new ArrayList<String>();
		for(TreeItem c:childs){
			TreeItem[] args = c.getItems();
			// Empty groups are left out of both resultList and the preview.
			if(args.length>0){
				String group = "";
				for( TreeItem a: args)
					group+=a.getText()+",";
				// Drops the trailing comma added after the last member.
				group = group.substring(0, group.length()-1);
				resultList.add(group);
				result+="["+group+"],";
			}
		}
		// With no non-empty groups the preview is set to the empty string.
		if(result.length()>0)
			result = result.substring(0, result.length()-1);
		text.setText(result);
	}
	
	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		
		combo = new Combo(container, SWT.NONE);
		combo.setBounds(10, 17, 564, 21);
		combo.setItems(paramList);
		
		combo.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateListContent();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				updateListContent();
			}
			
		});
		
		text = new Text(container, SWT.BORDER);
		text.setBounds(10, 258, 564, 21);

		listViewer = new ListViewer(container, SWT.BORDER | SWT.V_SCROLL);
		listViewer.setContentProvider(new IStructuredContentProvider() {
			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}
			public void dispose() {
			}
			public Object[] getElements(Object parent) {
				if(argList!=null){
					return argList.toArray(new String[argList.size()]);
				}else return null;
			}
			
		});
		listViewer.setLabelProvider(new LabelProvider() {
			public Image getImage(Object element) {
				return null;
			}
			public String getText(Object element) {
				return (String) element;
			}
			});
		// The content provider ignores this input and reads the argList field itself, so later
		// mutations show up after refresh without a new setInput.
		listViewer.setInput(argList);
		List list = listViewer.getList();
		
		list.setBounds(20, 58, 220, 185);
		
		tree = new Tree(container, SWT.BORDER);
		tree.setBounds(323, 51, 261, 166);

		Button btnAddButton = new Button(container, SWT.NONE);
		btnAddButton.setBounds(246, 101, 71, 32);
		btnAddButton.setText(">>>");

		Button btnRemButton = new Button(container, SWT.NONE);
		btnRemButton.setBounds(246, 139, 71, 32);
		btnRemButton.setText("<<<");

		Button btnAddGroup = new Button(container, SWT.NONE);
		btnAddGroup.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				TreeItem groupItem = new TreeItem(tree,SWT.NONE);
				// The number is the item count including the new item, so after a removal it can
				// repeat: remove "Group:1" of two groups, add one, and it is labelled "Group:2"
				// again.
				groupItem.setText("Group:"+tree.getItemCount());
				updateResult();
			}
			
		});
		
		btnAddGroup.setBounds(323, 223, 81, 24);
		btnAddGroup.setText("Add group");

		Button btnRemoveGroup = new Button(container, SWT.NONE);
		btnRemoveGroup.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Does nothing without a selected item. Disposing a group also disposes its argument
				// items, and updateResult then drops them.
				if (tree.getSelection().length > 0) {
					tree.getSelection()[0].dispose();
					updateResult();
				}
			}
			
		});

		btnRemButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Nothing selected means nothing to move back.
				if (tree.getSelection().length == 0)
					return;
				TreeItem selItem = tree.getSelection()[0];
				// For a selected top-level group getParentItem returns null, the chained call
				// throws NullPointerException, and the empty catch leaves everything unchanged.
				try {
					// only argument items (children of a top-level group) can be moved back
					if (selItem.getParentItem().getParentItem() == null) {
						// The attribute is appended at the end of the list, not at its former
						// position.
						argList.add(selItem.getText());
						selItem.dispose();
						updateResult();
						listViewer.refresh();
					}
				} catch(NullPointerException ex) {
					
				}
			}
			
		});

		btnAddButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection listSelection = (IStructuredSelection) listViewer.getSelection();
				String arg = (String) listSelection.getFirstElement();
				if (tree.getSelection().length > 0) {
					TreeItem selItem = tree.getSelection()[0];
					// indexOf finds only top-level items, so attributes go into groups and never
					// under another attribute.
					if (tree.indexOf(selItem) >= 0) {
						TreeItem argItem = new TreeItem(selItem, SWT.NONE);
						argItem.setText(arg);
						// Removes the first equal string, which is the one just shown in the tree.
						argList.remove(arg);
						updateResult();
						listViewer.refresh();
					}
				}
			}
			
		});

		
		btnRemoveGroup.setBounds(410, 223, 81, 24);
		btnRemoveGroup.setText("Remove group");

		Label lblSplitPreview = new Label(container, SWT.NONE);
		lblSplitPreview.setBounds(10, 244, 86, 15);
		lblSplitPreview.setText("Split preview:");

		Label lblAttributeList = new Label(container, SWT.NONE);
		lblAttributeList.setBounds(20, 37, 105, 15);
		lblAttributeList.setText("Attributes:");

		Label lblSplitGroups = new Label(container, SWT.NONE);
		lblSplitGroups.setBounds(323, 37, 81, 15);
		lblSplitGroups.setText("Split groups:");

		Label lblAttribute = new Label(container, SWT.NONE);
		lblAttribute.setBounds(10, 0, 115, 15);
		lblAttribute.setText("Attribute List");
	}
	
	public String getResArg1(){
		// Still includes the surrounding brackets.
		return combo.getText();
	}
	public String getResArg2(){
		return text.getText();
	}
}
