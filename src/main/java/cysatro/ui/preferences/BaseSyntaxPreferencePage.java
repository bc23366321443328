package cysatro.ui.preferences;

import cysatro.Activator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Gives each syntax element, supplied by a subclass through setElements and setPrefPrefix, a
 * colour and bold, italic, underline and strikethrough flags. While the page is open, values live
 * in two maps keyed by prefix plus element name. Choosing an element copies its entries into the
 * widgets, and each widget change copies the widgets back for the selected element. Only performOk
 * writes the maps to the plug-in preference store, under that key plus Color or Style, which
 * getTextAttribute later reads. Subclasses must set elements and prefix in their constructors,
 * before the contents are created.
 */
public abstract class BaseSyntaxPreferencePage extends PreferencePage  implements
		IWorkbenchPreferencePage  {
	/**
	 * Unsaved colour per element, keyed like "HML_PREF_String"; the store key appends "Color".
	 */
	private Map<String, RGB> colorMap = new HashMap<String, RGB>();
	/**
	 * Unsaved style bit mask per element, same keys as colorMap; writeTextAttribs unboxes it, so
	 * each element needs an entry before it is shown.
	 */
	private Map<String, Integer> styleMap = new HashMap<String, Integer>();

	private ListViewer textAttrList;
	private ColorSelector colorSlr;
	private Button boldBtn;
	private Button strikeBtn;
	private Button italicBtn;
	private Button underlineBtn;

	/**
	 * Put before every element name to form map and store keys, e.g. "ARD_PREF_".
	 */
	private String prefPrefix;
	/**
	 * Element names in display order; also the list viewer's input.
	 */
	private Vector<String> elements;

	/**
	 * The other methods reach this same store directly through the Activator rather than through
	 * the page.
	 */
	public BaseSyntaxPreferencePage() {
		setPreferenceStore(Activator.getDefault()
				.getPreferenceStore());

	}

	public String getPrefPrefix() {
		return prefPrefix;
	}

	public void setPrefPrefix(String prefPrefix) {
		this.prefPrefix = prefPrefix;
	}

	public Vector<String> getElements() {
		return elements;
	}

	public void setElements(Vector<String> elements) {
		this.elements = elements;
	}

	/**
	 * createContents calls this once the widgets exist; before that textAttrList is null and the
	 * call does nothing.
	 */
	@Override
	public void init(IWorkbench workbench) {
		if (textAttrList != null) {
			textAttrList.setInput(elements);		
			// Selects the first element so that writeTextAttribs has an element to show.
			textAttrList.getList().select(0);
			textAttrList.getList().showSelection();
			IPreferenceStore store = Activator.getDefault()
					.getPreferenceStore();
			// Fills both maps from saved values before writeTextAttribs reads them; with no stored
			// value or default, the colour reads as black (0,0,0) and the style as 0.
			for (String baseKey : elements) {
				baseKey = prefPrefix + baseKey;
				colorMap.put(baseKey, PreferenceConverter.getColor(store, baseKey
						+ "Color"));
				styleMap.put(baseKey, store.getInt(baseKey + "Style"));
			}
			writeTextAttribs();
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		// Two columns: the element list on the left, the style controls on the right.
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout(2, false));
		Composite textComposite = new Composite(mainComposite, SWT.NONE);
		textComposite.setLayout(new GridLayout(1, false));

		Label attrLabel = new Label(textComposite, SWT.NONE);
		attrLabel.setText("Elements");

		textAttrList = new ListViewer(textComposite);
		// Choosing another element shows that element's map values in the widgets.
		textAttrList.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				writeTextAttribs();
			}
		});
		textAttrList.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {

			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {

			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The input is always the elements Vector passed to setInput in init, so the cast
				// holds.
				Vector<String> v = (Vector<String>) inputElement;
				return v.toArray();
			}
		});
		textAttrList.setLabelProvider(new LabelProvider() {
			@Override
			public Image getImage(Object element) {

				return null;
			}

			public String getText(Object element) {

				return (String) element;
			}

		});

		Composite styleComp = new Composite(mainComposite, SWT.NONE);
		// Two columns pair each control with its label: the colour label then the selector, then
		// each check box followed by its label.
		styleComp.setLayout(new GridLayout(2, false));
		Label colorLabel = new Label(styleComp, SWT.NONE);
		colorLabel.setText("Color");
		colorSlr = new ColorSelector(styleComp);
		colorSlr.getButton().setLayoutData(new GridData());
		// Every widget change rebuilds the selected element's whole entry from all five widgets,
		// not only the one that changed.
		colorSlr.addListener(new IPropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				readTextAttribs();
			}
		});

		boldBtn = new Button(styleComp, SWT.CHECK);
		boldBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				readTextAttribs();
			}
		});
		Label boldLabel = new Label(styleComp, SWT.NONE);
		boldLabel.setText("Bold");
		italicBtn = new Button(styleComp, SWT.CHECK);
		italicBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				readTextAttribs();
			}
		});
		Label italicLabel = new Label(styleComp, SWT.NONE);
		italicLabel.setText("Italic");
		underlineBtn = new Button(styleComp, SWT.CHECK);
		underlineBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				readTextAttribs();
			}
		});
		Label underlineLabel = new Label(styleComp, SWT.NONE);
		underlineLabel.setText("Underline");
		strikeBtn = new Button(styleComp, SWT.CHECK);
		strikeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				readTextAttribs();
			}
		});
		Label strikeLabel = new Label(styleComp, SWT.NONE);
		strikeLabel.setText("Strike");
		
		// Runs init now that textAttrList exists, loading the stored values and showing the first
		// element.
		init(Activator.getDefault().getWorkbench());
		return mainComposite;
	}

	/**
	 * Shows the selected element's map values, ticking each box whose bit is set; style 3
	 * (SWT.BOLD 1 | SWT.ITALIC 2) ticks Bold and Italic.
	 */
	private void writeTextAttribs() {
		IStructuredSelection selection = (IStructuredSelection) textAttrList
				.getSelection();
		String baseKey = (String) selection.getFirstElement();
		baseKey = prefPrefix + baseKey;
		colorSlr.setColorValue(colorMap.get(baseKey));
		int style = styleMap.get(baseKey);
		boldBtn.setSelection((style & SWT.BOLD) != 0);
		italicBtn.setSelection((style & SWT.ITALIC) != 0);
		underlineBtn.setSelection((style & TextAttribute.UNDERLINE) != 0);
		strikeBtn.setSelection((style & TextAttribute.STRIKETHROUGH) != 0);
	}

	/**
	 * Reverse of writeTextAttribs: stores the selector's colour and ORs one bit per ticked box, so
	 * Bold plus Italic gives 3.
	 */
	private void readTextAttribs() {
		IStructuredSelection selection = (IStructuredSelection) textAttrList
				.getSelection();
		String baseKey = (String) selection.getFirstElement();
		baseKey = prefPrefix + baseKey;
		colorMap.put(baseKey, colorSlr.getColorValue());
		int bold = (boldBtn.getSelection()) ? SWT.BOLD : 0;
		int italic = (italicBtn.getSelection()) ? SWT.ITALIC : 0;
		int underline = (underlineBtn.getSelection()) ? TextAttribute.UNDERLINE : 0;
		int strike = (strikeBtn.getSelection()) ? TextAttribute.STRIKETHROUGH : 0;
		styleMap.put(baseKey, bold | italic | underline | strike);
	}

	/**
	 * Reads saved store values, not a page's unsaved maps, so editors see changes only after
	 * performOk; each call creates a new Color on the current thread's display, with no
	 * background.
	 */
	public static TextAttribute getTextAttribute(String prefix, String key) {
		IPreferenceStore store = Activator.getDefault()
				.getPreferenceStore();
		RGB color = PreferenceConverter.getColor(store, prefix + key + "Color");
		int style = store.getInt(prefix + key + "Style");
		return new TextAttribute(new Color(Display.getCurrent(), color),
				null, style);
	}

	/**
	 * Registers the file's values as store defaults and copies them into the maps; current store
	 * values change only when performOk writes the maps, though the new defaults stay even if the
	 * page is cancelled.
	 */
	@Override
	protected void performDefaults() {
		IPreferenceStore store = Activator.getDefault()
				.getPreferenceStore();
		// The file ships in the cysatro bundle. Each element needs Color as "r,g,b" and Style as an
		// integer. If loading fails, the error is printed and the lookups below find nothing.
		Properties properties= new Properties();
		try {
			properties.load(FileLocator.openStream(Activator.getDefault().getBundle(),
					new Path("cfg/cysatro.prefs"), false));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		// A Color entry "128,0,64" splits into RGB(128,0,64); the Style entry is parsed as the
		// integer mask.
		for (String baseKey : elements) {
			baseKey = prefPrefix + baseKey;
			String val=properties.getProperty(baseKey + "Color");
			String[] rgb=val.split(",");
			RGB color= new RGB(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
			PreferenceConverter.setDefault(store, baseKey + "Color",color);
			// Read back from the store's defaults so the maps hold exactly what was registered.
			colorMap.put(baseKey, PreferenceConverter.getDefaultColor(store,
					 baseKey + "Color"));
			store.setDefault(baseKey + "Style",Integer.parseInt(properties.getProperty(baseKey + "Style")));
			styleMap.put(baseKey, store.getDefaultInt(baseKey + "Style"));
		}
		writeTextAttribs();
		super.performDefaults();
	}

	/**
	 * Writes every element's map entry to the store, then reloads the maps from the store so they
	 * match what was saved; Apply goes through here too.
	 */
	@Override
	public boolean performOk() {
		IPreferenceStore store = Activator.getDefault()
				.getPreferenceStore();
		for (String baseKey : elements) {
			baseKey = prefPrefix + baseKey;
			PreferenceConverter.setValue(store, baseKey + "Color",
					colorMap.get(baseKey));
			store.setValue(baseKey + "Style",
					styleMap.get(baseKey));
			colorMap.put(baseKey, PreferenceConverter.getColor(store,
					baseKey + "Color"));
			styleMap.put(baseKey, store.getInt(baseKey + "Style"));
		}
		return super.performOk();
	}

}
