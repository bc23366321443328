/*
 * A wizard page for picking a workspace file, then a top-level type in it, then one of that type's
 * methods. generateTemplate hands the three to HMLTemplateCreator and writes the returned DOM out
 * as indented XML text. Setting the file field reloads the class combo, and choosing a class
 * reloads the method combo. Each step clears everything below it first, so no class or method is
 * left over from an earlier choice. Each combo is backed by a list kept at the same indices as its
 * items, which turns a selection index back into a Java element.
 */
package cysatro.ui.wizards;

import cysatro.hml.template.HMLTemplateCreator;
import cysatro.hml.template.HMLTemplateException;
import cysatro.hml.template.IHMLTemplateCreator;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.w3c.dom.Document;

public class HMLTemplatePage extends WizardPage {

	private Text compilationUnitText;
	private Combo methodCombo;
	private Combo typeCombo;

	/**
	 * The user's current choices. generateTemplate reads them as they stand, so type and method
	 * can still be null when it runs.
	 */
	private ICompilationUnit selectedCompilationUnit;
	private IType selectedType;
	private IMethod selectedMethod;

	/**
	 * These lists run in step with the combo items: item i of typeCombo names typeList.get(i).
	 * Each list is filled and cleared together with its combo, and a selection index is valid for
	 * both.
	 */
	private ArrayList<IType> typeList;
	private ArrayList<IMethod> methodList;

	protected HMLTemplatePage() {
		super("HML Template Wizard");
		setTitle("HML rule-based unit tests template");
		setDescription("Creates HML template for rule-based unit tests");
	}

	public void createControl(Composite parent) {

		// The lists are created before the modify listener is added, because that listener clears
		// them on the first text change.
		typeList = new ArrayList<IType>();
		methodList = new ArrayList<IMethod>();
		
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// There are three columns: label, field and button. Rows without a button need a filler in
		// the third cell.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		// One GridData object is shared by the text field and both combos, so all three stretch
		// across the middle column.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		
		Label compilationUnitLabel = new Label(container, SWT.NULL);
		compilationUnitLabel.setText("Select file:");
		
		compilationUnitText = new Text(container, SWT.BORDER | SWT.SINGLE);
		compilationUnitText.setLayoutData(gd);
		compilationUnitText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleCompilationUnitTextChange();
			}
		});
			
		Button compilationUnitButton = new Button(container, SWT.PUSH);
		compilationUnitButton.setText("Browse...");
		compilationUnitButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleCompilationUnitButton();
			}
		});
		
		Label classLabel = new Label(container, SWT.NULL);
		classLabel.setText("Select class:");
		
		typeCombo = new Combo(container, SWT.READ_ONLY);
		typeCombo.setLayoutData(gd);
		typeCombo
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						handleTypeComboSelection();
					}
				});
		
		// This empty label fills the third cell of the class row, so the method label starts a new
		// row.
		new Label(container, SWT.NULL);
		
		Label classMethodLabel = new Label(container, SWT.NULL);
		classMethodLabel.setText("Select method:");
		
		methodCombo = new Combo(container, SWT.READ_ONLY);
		methodCombo.setLayoutData(gd);
		methodCombo
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						handleMethodComboSelection();
					}
				});
		
		setControl(container);
		// The page starts complete, so the wizard can finish before any file is chosen. Later
		// calls to updateStatus can turn this off.
		setPageComplete(true);
	}
	
	/**
	 * The three current selections go to the creator, and the document it returns is serialised
	 * into a string. Exceptions from the creator and from the transformer are passed to the caller
	 * unchanged.
	 */
	public String generateTemplate() throws HMLTemplateException, TransformerException{
		IHMLTemplateCreator creator = new HMLTemplateCreator();
		
		Document document = creator.createTemplate(selectedCompilationUnit, selectedType, selectedMethod);
		
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// This vendor-specific key sets the indent width to four spaces per nesting level. INDENT
		// alone does not fix a width.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
		// The output gets a DOCTYPE declaration with hml.dtd as its system identifier.
		transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,"hml.dtd");
		
		DOMSource source = new DOMSource(document);
		StringWriter writer = new StringWriter();
		
		transformer.transform(source, new StreamResult(writer));
		
		return writer.getBuffer().toString();
	}

	/**
	 * Updates the error message and the page completion to reflect the given status.
	 * 
	 * @param message
	 *            the error message, or null if there is no error
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		// The page is complete exactly when there is no message, so any error blocks finishing
		// until a later call clears it.
		setPageComplete(message == null);
	}

	/**
	 * Lets the user pick a workspace resource and puts its path into the
	 * file field.
	 */
	private void handleCompilationUnitButton() {

		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
				getShell(), new WorkbenchLabelProvider(),
				new WorkbenchContentProvider());
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setAllowMultiple(false);
		// With multiple selection off, getFirstResult is the one chosen element. The tree also
		// offers projects and folders, and the text-change handler rejects those.
		if (dialog.open() == Window.OK) {
			IResource selectedResource = (IResource) dialog.getFirstResult();
			// Setting the text fires the modify listener, which does all the loading. The button
			// only fills the field.
			compilationUnitText.setText(selectedResource.getFullPath()
					.toString());
		}
	}

	/**
	 * Resets the class and method choices and loads the types of the
	 * compilation unit named in the file field.
	 */
	private void handleCompilationUnitTextChange() {
		
		// Everything downstream is reset before the path is checked. An empty, missing or
		// unreadable path then leaves both combos disabled and empty.
		typeCombo.setEnabled(false);
		methodCombo.setEnabled(false);
		typeCombo.removeAll();
		methodCombo.removeAll();
		
		typeList.clear();
		methodList.clear();
		
		selectedType = null;
		selectedMethod = null;

		// An empty field counts as no error, so the page stays complete.
		if (compilationUnitText.getText().isEmpty()) {
			updateStatus(null);
			return;
		}

		// findMember takes a workspace-relative path whose first segment is the project, such as
		// /proj/src/A.java.
		IResource resource = ResourcesPlugin.getWorkspace().getRoot()
				.findMember(new Path(compilationUnitText.getText()));

		// A project, a folder or the workspace root ("/") is no file either.
		if (resource == null || resource.getType() != IResource.FILE) {
			updateStatus("File does not exist");
			return;
		}

		// Dropping the project segment turns /proj/src/A.java into src/A.java. getFile resolves
		// that against the same project, which gives back the same file as an IFile.
		IPath classFileRelativePath = resource.getFullPath()
				.removeFirstSegments(1);

		IFile compilationUnitFile = resource.getProject().getFile(
				classFileRelativePath);

		try {	
		
			// If this returns null, getTypes below throws a NullPointerException. Its message is
			// null, so the catch shows "Unidentified error".
			selectedCompilationUnit = JavaCore
					.createCompilationUnitFrom(compilationUnitFile);

			ArrayList<String> typeNameList = new ArrayList<String>();

			// getTypes gives the top-level types only, so nested classes are not offered. Each
			// type is added to typeList at the same index as its name.
			for (IType type : selectedCompilationUnit.getTypes()) {
				typeList.add(type);
				typeNameList.add(type.getElementName());
			}
			
			typeCombo.setItems(typeNameList.toArray(new String[typeNameList.size()]));
			typeCombo.setEnabled(true);
			
		}catch (Exception e){
			
			updateStatus(e.getMessage() == null ? "Unidentified error"  : e.getMessage());
			return;
			
		}
		// This is reached only after the types have loaded. It clears any error left by an earlier
		// path.
		updateStatus(null);

	}

	private void handleTypeComboSelection() {
	
		methodCombo.setEnabled(false);
		methodCombo.removeAll();
		methodList.clear();
		
		selectedMethod = null;

		// A read-only combo reports -1 when no item is selected.
		if (typeCombo.getSelectionIndex() == -1) {
			selectedType = null;
			return;
		}
		
		selectedType = typeList.get(typeCombo.getSelectionIndex());
		
		try {
			
			ArrayList<String> methodPrototypeList = new ArrayList<String>();
			
			// getMethods lists the methods declared in this type, not inherited ones. The filter
			// tests only the name prefix, so a method such as settle() is left out as well.
			for (IMethod method : selectedType.getMethods()) {
					
					// constructors, setters and getters are not offered
					if (!method.isConstructor() &&
						!method.getElementName().startsWith("set") &&
						!method.getElementName().startsWith("get")){
						
						// A method int add(int a, int b) has return signature "I", which
						// getSignatureSimpleName turns into "int". The label builds up to "int
						// add(" here.
						String methodStr = Signature.getSignatureSimpleName(
												method.getReturnType())+" "+
										method.getElementName()+"(";
						
						String[] paramNames = method.getParameterNames();
						String[] paramTypes = method.getParameterTypes();
						
						if (paramNames.length>0){
							methodStr = methodStr + Signature.getSignatureSimpleName(paramTypes[0])+" "+paramNames[0];
						}
						
						// The first parameter goes in without a separator, and every later one is
						// prefixed with ", ". That yields "int add(int a, int b)", and "void
						// run()" when there are no parameters.
						for (int k = 1; k < paramNames.length;k++){
							methodStr = methodStr + ", "+Signature.getSignatureSimpleName(paramTypes[k])+" "+paramNames[k];
						}
						
						methodStr += ")";
						
						methodPrototypeList.add(methodStr);
						// The method is added in the same branch as its label, so methodList keeps
						// the combo's indices even though some methods are skipped.
						methodList.add(method);
					}
						
				}
			
			methodCombo.setItems(methodPrototypeList.toArray(new String[methodPrototypeList.size()]));
			methodCombo.setEnabled(true);
			
		}catch(Exception e){			
			// The method combo stays disabled and empty. If the exception has no message, null
			// reaches updateStatus, which then shows no error and marks the page complete.
			updateStatus(e.getMessage());
			return;
		}				
	}
	
	private void handleMethodComboSelection() {
		
		selectedMethod = null;
	
		// When nothing is selected, selectedMethod stays null.
		if (methodCombo.getSelectionIndex() == -1)  return;
		
		selectedMethod = methodList.get(methodCombo.getSelectionIndex());
		
	}
	
}
