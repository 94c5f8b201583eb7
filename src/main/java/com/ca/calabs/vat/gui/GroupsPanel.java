package com.ca.calabs.vat.gui;

import com.ca.calabs.vat.AssocGroupDefn;
import com.ca.calabs.vat.AttribGroupDefn;
import com.ca.calabs.vat.GroupDefn;
import com.ca.calabs.vat.GroupMatrix;
import com.ca.calabs.vat.GroupMembership;
import com.ca.calabs.vat.GroupsOrdering;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * <p>Defines the panel for setting up groups. This is a data entry field
 * used for creating and editing a Vector of <code>GroupFilterRowPanels</code>.
 * These sub-panels, which are set up using this panel, enable the definition
 * of a group based on a simple regular expression filter.
 * </p>
 * 
 */
public class GroupsPanel extends JPanel
{
	private static final long serialVersionUID = -1L;

	/**
	 * The association type names.
	 */
	private String[] attrTypes = { "Associations" };

	/**
	 * The vector of panels to define each row.
	 */
	private Vector<GroupFilterRowPanel> filterpanels;

	/**
	 * The "OK" button.
	 */
	private JButton jOk;

	/**
	 * The "Cancel" button.
	 */
	private JButton jCancel;

	/**
	 * The dialog this panel resides in.
	 */
	private Window dialog;

	/**
	 * The groups and colours being set up.
	 */
	private GroupsOrdering grouporder;

	/**
	 * Mapping from attribute type to class of group definition. Records
	 * whether the attribute type is an association type or normal attribute.
	 */
	private HashMap<String,Class<? extends GroupDefn>> attrClass = 
		new HashMap<String,Class<? extends GroupDefn>>();
	
	/**
	 * Whether the user pressed the "OK" button. Defaults to false.
	 */
	private boolean result = false;
	
	/**
	 * The number of different colours used for highlighting.
	 */
	private int ncolours;

	/**
	 * Constructor that sets up the filters to define groups.
	 * @param dialog The dialog this panel appears in.
	 * @param grouporder The group order which will be changed by editing this panel.
	 */
	public GroupsPanel(Window dialog, GroupsOrdering grouporder,
		String[] assocTypes, String[] attrTypes, int maxColours)
	{
		this.dialog = dialog;
		this.grouporder = grouporder;
		// At most eight filter rows are offered, one per colour, so a larger maxColours is capped:
		// 12 gives 8 rows.
		this.ncolours = Math.min(GroupMembership.MAX_GROUPS, maxColours);
		init(assocTypes, attrTypes);
	}

	/**
	 * Constructor that sets up the filters to define groups, with a default
	 * number of possible colours for differentiating groups.
	 * @param dialog The dialog this panel appears in.
	 * @param grouporder The group order which will be changed by editing this panel.
	 */
	public GroupsPanel(Window dialog, GroupsOrdering grouporder,
		String[] assocTypes, String[] attrTypes)
	{
		// Three colours means three filter rows.
		this(dialog, grouporder, assocTypes, attrTypes, 3);
	}

	/**
	 * Sets up this panel by adding appropriate buttons and text fields.
	 * There are a collection of sub-panels for defining groups which change
	 * the group order.
	 * @param assocTypes The association types in the file, or the empty array
	 * or null if there are none.
	 * @param attrTypes The normal (non-association) attribute types in 
	 * the file, or the empty array or null if there are none.
	 */
	private void init(String[] assocTypes, String[] attrTypes)
	{
		// This must run before the rows are built, since each row gets this combined list, and
		// getGroups later reads attrClass.
		this.attrTypes = setupAttrList(assocTypes, attrTypes);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		filterpanels = new Vector<GroupFilterRowPanel>();
		GroupDefn[] groups = null;
		Color[] gcolours = null;
		Color[] allcols = GroupMatrix.getNColours(ncolours);
		if (grouporder != null)
		{
			groups = grouporder.getGroups();
			gcolours = grouporder.getColours();
		}

		// There is one row per colour. Stored groups and colours fill rows by index, and groups
		// beyond ncolours are not shown. A row without a stored colour takes the palette colour at
		// its index.
		for (int i=0; i<ncolours; i++)
		{
			Color c;
			if ((gcolours != null) && (i < gcolours.length))
				c = gcolours[i];
			else
				c = allcols[i];
			GroupFilterRowPanel pn = new GroupFilterRowPanel(this.attrTypes, allcols, c);
			if ((groups != null) && (groups.length > i))
			{
				pn.setFilter(groups[i].getPattern().pattern());
				pn.setAttrType(groups[i].getField());
			}
			filterpanels.add(pn);
			add(pn);
		}

		// Add the OK and "Cancel" buttons
		jOk = new JButton("OK");
		jOk.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) { doOk(); } });
		jCancel = new JButton("Cancel");
		jCancel.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) { doCancel(); } });
		JPanel pnButtonsInner = new JPanel();
		pnButtonsInner.setLayout(new FlowLayout(FlowLayout.CENTER));
		pnButtonsInner.add(jOk);
		pnButtonsInner.add(jCancel);
		add(pnButtonsInner);
	}

	/**
	 * Sets up an array of strings for selecting from a drop-down list
	 * on the filter row panels. The is the concatenation of the array of 
	 * association and normal attribute names. As a side-effect, this 
	 * maintains the attrClass hash map, which maps each attribute name
	 * to whether or not it is an association.
	 * @param assocTypes The association types in the file, or the empty array
	 * or null if there are none.
	 * @param attrTypes The normal (non-association) attribute types in 
	 * the file, or the empty array or null if there are none.
	 */
	private String[] setupAttrList(String[] assoctypes, String[] attrtypes)
	{
		// A null array counts as empty.
		int nassoc = (assoctypes != null)?(assoctypes.length):0;
		int natr   = (attrtypes != null)?(attrtypes.length):0;
		int natall = nassoc + natr;
		String[] attrAll = new String[natall];
		
		int i=0;
		// Association names come first, then normal attributes. A name in both arrays appears
		// twice in the list but maps to AttribGroupDefn, because the later put wins.
		for (i=0; (assoctypes != null) && (i<assoctypes.length); i++)
		{
			attrAll[i] = assoctypes[i];
			attrClass.put(attrAll[i], AssocGroupDefn.class);
		}
		for (int j=0; (attrtypes != null) && (j<attrtypes.length); j++, i++)
		{
			attrAll[i] = attrtypes[j];
			attrClass.put(attrAll[i], AttribGroupDefn.class);
		}
		return attrAll;
	}

	/**
	 * Method bound to the "OK" button in the dialog
	 */
	private void doOk()
	{
		// Only this handler sets result to true, so closing the window any other way leaves it
		// false.
		dialog.dispose();
		result = true;
	}
	
	/**
	 * Gets the colours in use in this dialog. Colours of rows with a
	 * non-empty filter come first, followed by the colours of the rows
	 * with an empty filter.
	 * 
	 * @return The resulting colours.
	 */
	public Color[] getColours()
	{
		Color[] alloc = new Color[ncolours];
		
		Color[] deading = new Color[ncolours];
		// Every row lands in exactly one of the two lists, so j + k equals the row count,
		// ncolours, and the dead colours fill the rest of alloc. Rows with filters "a", "", "b"
		// give their colours in the order 0, 2, 1.
		int j = 0;
		int k = 0;
		for (GroupFilterRowPanel grp: filterpanels)
		{
			String f = grp.getFilter();
			if (f.length() == 0)
			{
				// "Rubbish" filter row, add this to the list of dead
				// colours.
				deading[k] = grp.getColour();
				k++;
			}
			else
			{
				// Real filter row. Accept the colour.
				if (j < alloc.length)
					alloc[j] = grp.getColour();
				j++;
			}
		}
		
		// Now add any dead colours in
		for (int i=0; i<k; i++)
			alloc[j+i] = deading[i];

		return alloc;
	}

	/**
	 * Method bound to the "Cancel" button in the dialog.
	 */
	private void doCancel()
	{
		// Cancel the dialog operation.
		dialog.dispose();
		result = false;
	}
	
	/**
	 * Gets the groups that have been defined, for non-empty filters.
	 * @return These groups, with the colours, as an ordering.
	 */
	public GroupsOrdering getGroups()
	{
		int ngroup = 0;
		Vector<GroupDefn> groups = new Vector<GroupDefn>();
		for (GroupFilterRowPanel grprow : filterpanels)
		{
			if (grprow != null)
			{
				String pat = grprow.getFilter();
				if ((pat != null) && (pat.length() > 0))
				{
					// There is a pattern to add to the groups
					if (!pat.startsWith(".*"))
						pat = ".*" + pat;
					if (!pat.endsWith(".*"))
						pat = pat + ".*";
				}
				String attrName = grprow.getAttrType();
				// A name missing from attrClass matches neither branch below, so that row yields
				// no group.
				Class grpClass = attrClass.get(attrName);
				if (pat.length() != 0)
				{
					// ngroup counts every row, empty or not, so names follow row positions. With
					// rows 0 and 2 filled, the groups are "Group 0" and "Group 2".
					String grpName = "Group " + ngroup;
					
					if (AssocGroupDefn.class.equals(grpClass))
					{
						groups.add(new AssocGroupDefn(grpName, attrName, pat));
					}
					else if (AttribGroupDefn.class.equals(grpClass))
					{
						groups.add(new AttribGroupDefn(grpName, attrName, pat));
					}
				}
			}
			ngroup++;
		}
		
		GroupDefn[] resultgroups = groups.toArray(new GroupDefn[groups.size()]);
		// getColours puts the colours of non-empty rows first, in the same row order the groups
		// were added here, so group i pairs with colour i.
		Color[] colours = getColours();
		GroupsOrdering result = new GroupsOrdering(resultgroups, colours);
		return result;
	}

	/**
	 * @return Whether the user pressed the "OK" button.
	 */
	public boolean getResult()
	{
		return result;
	}
	
	/**
	 * Creates dialog containing this panel.
	 */
	public static GroupsPanel createDialog(GroupsOrdering grouporder,
		String[] assocTypes, String[] attrTypes, int maxColours)
	{
		// Make a new dialog, using the ordering which is passed in
		JDialog editdialog = new JDialog((Frame)null,
			"Define Group Filters", true);
		// The dialog is modal, so setVisible blocks until OK or Cancel disposes it. The panel
		// returned is then read with getResult and getGroups.
		GroupsPanel gp = new GroupsPanel(editdialog, grouporder,
			assocTypes, attrTypes, maxColours);
		editdialog.getContentPane().add(gp);
		editdialog.pack();
		editdialog.setVisible(true);
		return gp;
	}

	public static final void main(String[] args)
	{
		// With no ordering and no types, this shows three empty rows and an empty type list.
		createDialog(null, null, null, 3);
	}

}
