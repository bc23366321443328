/*
 * Shows the result of running the inference as the last page of the execute wizard. Each time the
 * page becomes visible, it reads the verification type and included tables from the tables page
 * and the state string from the states page. It sends them with the model's user and model names
 * to the JHEROIC_HEART server type, then parses the bracketed reply with getPredicateArguments
 * into lines for the text area. createControl must run before setVisible, since the text area is
 * created there.
 */
package cysatro.ui.wizards;

import JHeroic.JHModel;

import cysatro.Activator;
import cysatro.common.EJHeroicServerType;
import cysatro.common.CysatroJHeroic;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class HeaRTExecuteResultWizardPage extends WizardPage {
	private Text text;
	private JHModel model;
	private HeaRTExecuteWizardPageTables pageTable;
	private HeaRTExecuteWizardPageStates pageStates;

	/**
	 * Id used to obtain a reference to the HeaRT Console
	 */
	public static final String CONSOLE_ID = "cysatro.views.HeartConsole"; 

	/**
	 * Create the wizard page.
	 * @param model 
	 * @param tablePage 
	 * @param statesPage 
	 */
	public HeaRTExecuteResultWizardPage(JHModel model, HeaRTExecuteWizardPageTables tablePage, HeaRTExecuteWizardPageStates statesPage) {
		super("wizardPage");
		Activator.getDefault().getPreferenceStore();
		setTitle("Wizard Page title");
		setDescription("Wizard Page description");
		this.model = model;
		this.pageStates = statesPage;
		this.pageTable = tablePage;
	}

	/**
	 * Splits the content into its top-level comma-separated arguments,
	 * ignoring commas nested inside brackets.
	 */
	public static List<String> getPredicateArguments (String content) {
		//first erase all white characters
		content = content.trim();
		content = content.replace("\n", "");
		// Removes every run of whitespace, even inside an argument, so "a, [b c]" becomes
		// "a,[bc]".
		content = content.replaceAll("\\s+", "");
		
		StringBuffer sb = new StringBuffer(content);
		// level counts '[' not yet closed, so a comma splits only at level 0; lastArgS marks where
		// the current argument starts.
		int part = 0,level=0,lastArgS = 0;
		
		List <String> toReturn = new ArrayList<String>();
		// For "a,[b,c],d": the comma at index 1 adds "a", the comma inside the brackets is skipped
		// at level 1, the comma at index 7 adds "[b,c]", and the tail "d" is added after the loop.
		for(int i = 0; i<sb.length(); i++) {
			switch(sb.charAt(i)) {
			case ',':
				if(level == 0) {
					part++; 
					toReturn.add(content.substring(lastArgS,i));
					lastArgS = i+1;
				}
			break;
			
			case '[':
				level++;
			break;
		
			case ']':
				level--;
			break; 
			}
			
		}
		// The last argument has no trailing comma, so it is added here; an empty input or a
		// trailing comma adds nothing, and unbalanced brackets drop the tail.
		if(level == 0 && lastArgS<content.length())
			toReturn.add(content.substring(lastArgS, content.length()));
		return toReturn;
		}
	
	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		
		Label lblExecutionResults = new Label(container, SWT.NONE);
		lblExecutionResults.setBounds(10, 10, 219, 15);
		lblExecutionResults.setText("Execution results:");
		
		text = new Text(container, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		text.setBounds(10, 31, 564, 248);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if(visible) {
			String message = "";
			
						
			String res = "";
			try {
				// Runs on every show, so going back and changing the tables or state reruns the
				// inference with the new choices; on an exception res stays empty and the text
				// area is cleared.
				res = CysatroJHeroic.getInstance().runInference(EJHeroicServerType.JHEROIC_HEART, model.getUserName(),model.getModelName(), 
					pageTable.getVerificationTypeString(), pageTable.getTablesList(), 
					pageStates.getStateString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			String tView = "";
			// Cuts the outer brackets; the steps below read the reply as [flag,[state
			// pairs],[table,row,...]].
			List <String> l = res.equals("") ? new ArrayList<String>() : getPredicateArguments(res.substring(1, res.lastIndexOf(']')));
			if(!res.equals("") && l.get(0).equals("true")) {
				tView= "------------------ New model state ------------------  \n";
				// Each state element is an [attribute,value] pair whose brackets are cut before
				// splitting, so "[[a,1],[b,2]]" gives one line for a and one for b.
				List <String> stateList = getPredicateArguments(l.get(1).substring(1, l.get(1).length()-1));
				
				for(int i = 0; i< stateList.size();++i) {
					List <String> stateAttrList = getPredicateArguments(stateList.get(i).substring(1, stateList.get(i).length()-1));
					tView+="Updated value of atribute '"+stateAttrList.get(0) + "' to '"+stateAttrList.get(1)+"' \n";
				}
				
				tView+="------------------ Sequence of analizes rules ------------------ \n";
				List <String> tableList = getPredicateArguments(l.get(2).substring(1, l.get(2).length()-1));
				
				// The rule list alternates table name and row and is read two at a time:
				// [t1,3,t2,1] gives row 3 of t1, then row 1 of t2.
				for(int i = 0; i<tableList.size(); i+=2) {					
					tView+="in table '"+tableList.get(i)+"' row " + tableList.get(i+1) + ": fired rule \n";
				}
														
			}
			text.setText(tView);
		}
	}
}
