/*
 * A Swing panel that shows a dissimilarity matrix as an image and lets the user reorder, invert,
 * change contrast of, zoom and revert it, and mark index ranges as clusters whose objects and
 * association coverage appear in a side pane. A matrix comes from a data file turned into Jaccard
 * dissimilarities by a SwingWorker, from an NxN CSV file, or from a caller of setData. setData
 * stores the matrix, its parallel label array and an optional groups ordering, and redraws the
 * image through MatrixGenerator. Before a SwingWorker starts, the volatile working flag is set,
 * and its done() clears it; every SafeActionHandler button or menu item refuses to run while the
 * flag is set. Mouse events on the renderer drive the active tool, which edits a shared
 * ClusterList that notifies both the renderer and this panel. Done, or closing a launched window,
 * disposes the window and passes the labels and clamped cluster ranges to each VATListener.
 */
package com.ca.calabs.vat.gui;

import com.ca.calabs.roleengineering.vat.EurekifyParser;
import com.ca.calabs.roleengineering.vat.FlatFileParser;
import com.ca.calabs.vat.CSVConverter;
import com.ca.calabs.vat.FastVAT;
import com.ca.calabs.vat.GroupsOrdering;
import com.ca.calabs.vat.JaccardDistance;
import com.ca.calabs.vat.MatrixGenerator;
import com.ca.calabs.vat.MatrixInfo;
import com.ca.calabs.vat.MetaDesc;
import com.ca.calabs.vat.MetaDescImpl;
import com.ca.calabs.vat.MetaDescParser;
import com.ca.calabs.vat.MetaDescSerializer;
import com.ca.calabs.vat.ThriftParser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.PatternSyntaxException;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

/**
 * A GUI for modifying a dissimilarity matrix.  This GUI allows the user to
 * change the contrast of the input matrix.  It also can display
 * a graphical representation of a groups template to show how each value in the
 * matrix ties into the decomposition of the space.  The user can draw boxes
 * around each cluster of objects.
 */
public class VATEditor extends JPanel implements ClusterListListener, Serializable
{
    private static final long serialVersionUID = 2L;
    /**
     * Zoom in multiplies the renderer scale by this value and zoom out by its reciprocal, so one
     * click of each restores the former scale.
     */
    private static final double ZOOM_FACTOR = 2.0;
    
    /**
     * Base names of the resource bundles; the menu item texts come from DEFAULT_DOMAIN unless
     * loadResourceBundles is first called with another domain.
     */
    private static final String COMMON_LABELS = "com.ca.calabs.vat.vatCommon";
    private static final String DEFAULT_DOMAIN = "com.ca.calabs.vat.rolevat";
    
    // Bitflags for constructor initialization
    private static final int CAN_EXIT = 1;
    /**
     * The flags are distinct bits, so callers combine them with |, and init tests each one with a
     * mask; for example CAN_EXIT|HAVE_REVERT is 5 and HAVE_DONE|HAVE_BEA|HAVE_REVERT is 14.
     */
    private static final int HAVE_DONE = 2;
    private static final int HAVE_REVERT = 4;
    private static final int HAVE_BEA = 8;

    private JToolBar jToolbar;
    
    /**
     * Draws the matrix image and the clusters, receives the mouse events that drive the active
     * tool, and serves as screen scaler for both tools.
     */
    private VATRenderer renderer;
    
    private JToggleButton jAdd, jSelect;
    private JButton jDelete;
    private JButton jReorder;
    private JButton jInvert;
    private JButton jGroups;
    private JButton jZoomIn;
    private JButton jZoomOut;
    private JMenuBar jMenu;
    
    /**
     * Lists the label and attributes of each object in the selected cluster; clustersModified
     * rewrites it on every cluster change.
     */
    private JTextArea jDescArea;
    
    private JSplitPane splitpane, sidepane;
    /**
     * Two columns, association and coverage, filled by writeAssocToTable for the selected
     * cluster's range.
     */
    private JTable jAssocTable;
    /**
     * Passed to GroupsPanel.createDialog each time the Groups action runs.
     */
    private int ngroups;
    /**
     * Set from the HAVE_REVERT flag in init and decides whether a Revert button is added.
     */
    private boolean isRevertable = false;

    /**
     * Current matrix; row i belongs to labels[i]. It is held by reference, and Invert and contrast
     * change it in place.
     */
    private double[][] matrix;
    /**
     * One descriptor per matrix row; setData fills it with index labels when none are given.
     */
    private MetaDesc<?>[] labels;
    
    /**
     * Optional groups template used to colour the matrix image; null means none, and loading a new
     * data file resets it to null.
     */
    private GroupsOrdering grouporder = null;
    
    /**
     * Snapshot taken by setRevert and restored by doRevert; only the matrix part is a deep copy.
     */
    private double[][] orig_matrix;
    private MetaDesc<?>[] orig_labels;
    private GroupsOrdering orig_grouporder;
    
    /**
     * Receive the labels and cluster ranges from doDone.
     */
    private List<VATListener> vatListeners = new ArrayList<VATListener>();
    
    /**
     * Shared by both tools, the renderer and this panel; clearing it drops all drawn clusters.
     */
    private ClusterList clusterlist = new ClusterList();
    
    /**
     * Receives mouse events from the renderer; it is assigned only by the Add and Select action
     * listeners, and the mouse handlers ignore events while it is null.
     */
    private Tool activeTool = null;
    private AddTool addTool = new AddTool(clusterlist);
    private SelectTool selTool = new SelectTool(clusterlist);
    
    /**
     * Static, so every editor in the JVM shares the bundles loaded by loadResourceBundles.
     */
    protected static ResourceBundle commonLabels;
    protected static ResourceBundle domainLabels;
    
    /**
     * Directory of the last approved file dialog, used as the start directory of every chooser in
     * this panel.
     */
    private File lastDir = null;
    
    /**
     * Set true just before a SwingWorker is started and back to false in its done(), or at once
     * when the task cannot be built. SafeActionHandler reads it on the event thread while workers
     * finish on other paths, hence volatile.
     */
    protected volatile boolean working = false;
    
    /** Instantiate with the given feature flags; the dataset can be loaded afterwards. */
    public VATEditor(int flags, int ngroups)
    {
        init(flags, ngroups);
    }
    
    /**
     * Builds the toolbar, menu, renderer and split panes. The resource bundles are loaded first
     * when either is missing, because createMenu reads its item texts from domainLabels.
     */
    private void init(final int flags, final int ngroups)
    {   
        this.ngroups = ngroups;
        // canExit adds an Exit menu item, haveDone adds a Done button and haveBea adds a BEA
        // button.
        final boolean canExit = (flags & CAN_EXIT) != 0;
        final boolean haveDone = (flags & HAVE_DONE) != 0;
        final boolean haveBea = (flags & HAVE_BEA) != 0;
        isRevertable = (flags & HAVE_REVERT) != 0;
        if(commonLabels == null||domainLabels == null)
        {
            loadResourceBundles(DEFAULT_DOMAIN);
        }
        setLayout(new BorderLayout());
        
        // Add and Select only switch the active tool, so they use plain listeners and stay usable
        // while a task runs; every other toolbar button goes through SafeActionHandler.
        jToolbar = new JToolBar();
        jSelect = new JToggleButton("Select");
        jSelect.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                activeTool = selTool;
            }            
        });
        jToolbar.add(jSelect);

        jAdd = new JToggleButton("Add");
        jAdd.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                activeTool = addTool;
            }            
        });
        jToolbar.add(jAdd);

        // The button group keeps Add and Select mutually exclusive, with Select shown pressed at
        // the start.
        ButtonGroup bg = new ButtonGroup();
        bg.add(jAdd);
        bg.add(jSelect);
        jSelect.setSelected(true);
        
        jDelete = new JButton("Delete");
        // Removes the currently selected cluster from the shared list that the renderer and
        // clustersModified listen to.
        jDelete.addActionListener(new SafeActionHandler(this)
        {
            public void doTask()
            {
                clusterlist.remove(clusterlist.getSelected());
            }
        });
        jToolbar.add(jDelete);
        
        jReorder = new JButton("VAT");
        // VAT reordering runs in a SwingWorker, so the click returns at once with working set.
        jReorder.addActionListener(new SafeActionHandler(this)
        {
            public void doTask()
            {
                doReorder();
            }
        });
        jToolbar.add(jReorder);        
        
        // BEA reordering is offered only with HAVE_BEA, which launchVisualClustering passes and
        // main does not.
        if(haveBea)
        {
            JButton jBEA = new JButton("BEA");
            jBEA.addActionListener(new SafeActionHandler(this)
            {
                public void doTask()
                {
                    doBEAReorder();
                }
            });
            jToolbar.add(jBEA);
        }

        jInvert = new JButton("Invert");
        jInvert.addActionListener(new SafeActionHandler(this)
        {
            public void doTask()
            {
                doInvert();
            }
        });
        jToolbar.add(jInvert);
        
        // Both contrast buttons change the matrix in place, so repeated clicks compound until
        // Revert.
        JButton jContrastUp = new JButton("+C");
        jContrastUp.addActionListener(new SafeActionHandler(this)
        {
            @Override
            public void doTask()
            {
                doChangeContrast(true);
            }
        });
        jToolbar.add(jContrastUp);
        
        JButton jContrastDown = new JButton("-C");
        jContrastDown.addActionListener(new SafeActionHandler(this)
        {
            @Override
            public void doTask()
            {
                doChangeContrast(false);
            }
        });
        jToolbar.add(jContrastDown);
        
        // Revert restores the state saved by the most recent setRevert call.
        if(isRevertable)
        {
            isRevertable = true;
            JButton jRevert = new JButton("Revert");
            jRevert.addActionListener(new SafeActionHandler(this)
            {
                public void doTask()
                {
                    doRevert();
                }
            });
            jToolbar.add(jRevert);
        }
        
        // Opens the groups template dialog and, if the user accepts it, redraws the matrix
        // coloured by the template in the background.
        jGroups = new JButton("Groups");
        jGroups.addActionListener(new SafeActionHandler(this)
        {
            public void doTask()
            {
                doCalcGroups();
            }
        });
        jToolbar.add(jGroups);
        
        jZoomIn = new JButton("+");
        jZoomIn.addActionListener(new SafeActionHandler(this)
        {
            public void doTask()
            {
                doZoom(ZOOM_FACTOR);
            }
        });
        jToolbar.add(jZoomIn);
        
        jZoomOut = new JButton("-");
        jZoomOut.addActionListener(new SafeActionHandler(this)
        {
            public void doTask()
            {
                doZoom(1.0 / ZOOM_FACTOR);
            }
        });
        jToolbar.add(jZoomOut);
        
        // Done hands the clusters to the VAT listeners and closes the enclosing window.
        if(haveDone)
        {
            JButton jDone = new JButton("Done");
            jDone.addActionListener(new SafeActionHandler(this)
            {
                @Override
                public void doTask()
                {
                    doDone();
                }
            });
            jToolbar.add(jDone);
        }
        add(jToolbar, BorderLayout.PAGE_START);
        
        // The menu bar is built here but not installed; the host frame fetches it with getMenu.
        jMenu = createMenu(canExit);
        
        // Press, drag and click positions on the renderer are forwarded as pixel coordinates to
        // the active tool, and dropped while none is set.
        renderer = new VATRenderer();
        renderer.addMouseMotionListener( new MouseMotionAdapter()
        {
            @Override
            public void mouseDragged(MouseEvent me)
            {
                if(activeTool!=null)
                {
                    activeTool.mouseDragged(me.getX(), me.getY());
                }
            }            
        });
        
        renderer.addMouseListener(new MouseAdapter(){

            @Override
            public void mousePressed(MouseEvent me)
            {
                if(activeTool!=null)
                {
                    activeTool.mouseDown(me.getX(), me.getY());
                }
            }

            @Override
            public void mouseClicked(MouseEvent me)
            {
                if(activeTool!=null)
                {
                    activeTool.mouseClicked(me.getX(), me.getY());
                }
            }
            
        });
        
        // Both tools convert screen coordinates through the renderer. Both the renderer and this
        // panel listen to the cluster list, so any change repaints the clusters and refreshes the
        // side pane.
        renderer.setClusters(clusterlist);
        addTool.setScreenScaler(renderer);
        selTool.setScreenScaler(renderer);
        
        clusterlist.addListener(renderer);
        clusterlist.addListener(this);
        JScrollPane scrollpane = new JScrollPane(renderer);
        
        jDescArea = new JTextArea("Description");
        JScrollPane textScroll = new JScrollPane(jDescArea);
        
        // Starts with zero rows; writeAssocToTable sets the row count for each selection.
        DefaultTableModel assocModel = new DefaultTableModel(0,2);
        assocModel.setColumnIdentifiers(new String[]{
                "Association", "Coverage"});
        jAssocTable = new JTable(assocModel);
        JScrollPane tableScroll = new JScrollPane(jAssocTable);
        
        // The left side holds the matrix and the right side stacks the description above the
        // association table; the launchers set the divider ratios after pack.
        sidepane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, 
                textScroll, tableScroll);
        splitpane = new JSplitPane(
                JSplitPane.HORIZONTAL_SPLIT, scrollpane, sidepane);
        
        add(splitpane, BorderLayout.CENTER);
    }
    
    /**
     * Builds the File menu with item texts from the domain bundle. Every item except Exit is a
     * SafeActionHandler, and Exit is added only when doExit is true.
     */
    private JMenuBar createMenu(boolean doExit)
    {
        JMenuBar menu = new JMenuBar();
        JMenu jFileMenu = new JMenu("File");
        menu.add(jFileMenu);
        
        JMenuItem jGenMatrixS = new JMenuItem(
                domainLabels.getString("genSourceMatrix"));
        jFileMenu.add(jGenMatrixS);
        // Source generation builds the matrix over the "resources" entity type and target
        // generation over "users", as chosen in doGenRoleMatrix.
        jGenMatrixS.addActionListener(new SafeActionHandler(this)
        {
            public void doTask()
            {
                doGenRoleMatrix(true);
            }
        });
        
        JMenuItem jGenMatrixT = new JMenuItem(
                domainLabels.getString("genTargetMatrix"));
        jFileMenu.add(jGenMatrixT);
        jGenMatrixT.addActionListener(new SafeActionHandler(this)
        {
            public void doTask()
            {
                doGenRoleMatrix(false);
            }
        });
        
        JMenuItem jLoadMatrix = new JMenuItem(
                domainLabels.getString("loadDissimMatrix"));
        jFileMenu.add(jLoadMatrix);
        jLoadMatrix.addActionListener(new SafeActionHandler(this)
        {
            public void doTask()
            {
                loadCSV();
            }
        });
        
        JMenuItem jSaveMatrix = new JMenuItem(
                domainLabels.getString("saveDissimMatrix"));
        jFileMenu.add(jSaveMatrix);
        jSaveMatrix.addActionListener(new SafeActionHandler(this)
        {
            public void doTask()
            {
                saveCSV();
            }
        });
        
        JMenuItem jExportClusters =
                new JMenuItem(domainLabels.getString("exportClusters"));
        jFileMenu.add(jExportClusters);
        jExportClusters.addActionListener(new SafeActionHandler(this)
        {
            public void doTask()
            {
                doExportClusters();
            }
        });
        
        JMenuItem jExportPNG = new JMenuItem(
                domainLabels.getString("exportPNG"));
        jFileMenu.add(jExportPNG);
        jExportPNG.addActionListener(new SafeActionHandler(this)
        {
            public void doTask()
            {
                doExportPNG();
            }
        });  
        
        
        if(doExit)
        {
            jFileMenu.add(new JSeparator());
            JMenuItem jExit = new JMenuItem("Exit");
            jFileMenu.add(jExit);
            jExit.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Ends the whole JVM, not just this window.
                    System.exit(0);
                }
            });
        }            
                    
        return menu;
    }
    
    
    public JMenuBar getMenu()
    {
        // Callers install this bar on their own frame.
        return jMenu;
    }
    
    /** 
     * Gets the dissimilarity matrix.
     */
    public double[][] getDissimMatrix()
    {
        // Returns the live array, so later in-place edits by Invert or contrast are visible to the
        // caller.
        return matrix;
    }
    
    // Event handler corresponding to the "Generate matrix from data" menu item.
    // Prompt user to select a data source and build the matrix from it in
    // the background.
    private void doGenRoleMatrix(boolean source)
    {
        // Nothing happens if the dialog is cancelled. working is set before execute, so
        // SafeActionHandler blocks other actions until GenRoleMatrixTask.done clears it.
        File flatfile = userSelectFile();
        if(flatfile!=null)
        {
            working = true;
            // The chosen entity type is handed to MatrixGenerator.createDissimMatrix and named in
            // the error dialog when the file holds no such entities.
            String associazione = source ? "resources" : "users";
            GenRoleMatrixTask genRole = 
                new GenRoleMatrixTask(flatfile, associazione);
            genRole.execute();
        }
    }
    
    // Prompt user to select a data file to read.  Free format flat file,
    // json files, cfg files or serialized object files are supported.
    private File userSelectFile()
    {
        // The filters below only narrow what the dialog lists; inferParser later picks the parser
        // from the extension.
        JFileChooser jf = new JFileChooser();
        
        if(lastDir!=null) jf.setCurrentDirectory(lastDir);
        
        // Each filter tests only the exact lower-case and upper-case suffix, so a name such as
        // data.Json is listed only under the accept-all filter.
        jf.addChoosableFileFilter(jf.getAcceptAllFileFilter());
        jf.addChoosableFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                // This filter also lists .csv files, which inferParser sends to FlatFileParser.
                return f.getName().endsWith(".flat") || 
                        f.getName().endsWith(".FLAT") ||
                        f.getName().endsWith(".csv") ||
                        f.getName().endsWith(".CSV") ||
                        f.isDirectory();            
            }
            @Override
            public String getDescription()
            {
                return "Flat files (*.flat)";
            }
        });
        
        jf.addChoosableFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                return f.getName().endsWith(".dat") ||
                        f.getName().endsWith(".DAT") ||                        
                        f.isDirectory();            
            }
            @Override
            public String getDescription()
            {
                return "Meta description files (*.dat)";
            }
        });
        
        jf.addChoosableFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                return f.getName().endsWith(".json") ||
                        f.getName().endsWith(".JSON") ||
                        f.isDirectory();
            }
            @Override
            public String getDescription()
            {
                return "JSON description files (*.json)";
            }
        });
        
        jf.addChoosableFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                return f.getName().endsWith(".cfg") ||
                        f.getName().endsWith(".CFG") ||
                        f.isDirectory();
            }
            @Override
            public String getDescription()
            {
                return "RCM CFG files (*.cfg)";
            }
        });
        
        // Catch All
        FileFilter ff = new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                return f.getName().endsWith(".flat") || 
                        f.getName().endsWith(".FLAT") ||
                        f.getName().endsWith(".csv") ||
                        f.getName().endsWith(".CSV") ||
                        f.getName().endsWith(".cfg") ||
                        f.getName().endsWith(".CFG") ||
                        f.getName().endsWith(".json") ||
                        f.getName().endsWith(".JSON") || 
                        f.getName().endsWith(".dat") ||
                        f.getName().endsWith(".DAT") || 
                        f.isDirectory();
            }
            @Override
            public String getDescription()
            {
                return "All known files types (*.flat; *.cfg; *.json; *.dat)";
            }
        };
        jf.addChoosableFileFilter(ff);
        // The combined filter is the one selected when the dialog opens.
        jf.setFileFilter(ff);
        
        
        File result = null;
        // Returns null on cancel or close, and lastDir changes only on approval.
        if( jf.showOpenDialog(this.getParent()) == JFileChooser.APPROVE_OPTION )
        {
            lastDir = jf.getCurrentDirectory();
            File file = jf.getSelectedFile();
            result = file;
        }
        return result;
    }
    
    /**
     * Determine the file format based on file extension.
     */
    private static MetaDescParser<?> inferParser(File file)
    {
        // A name with no dot, or with an extension not matched below, falls back to
        // FlatFileParser.
        MetaDescParser<?> parser = new FlatFileParser();
        
        String fname = file.getName();
        int dotIdx = fname.lastIndexOf(".");
        if(dotIdx != -1){
            // The extension runs from the last dot and is compared ignoring case; for example
            // report.v2.JSON yields .JSON and so ThriftParser, while report.csv keeps
            // FlatFileParser.
            String fext = fname.substring(dotIdx);
            if(fext.equalsIgnoreCase(".dat"))
            {
                parser = new MetaDescSerializer<MetaDesc<?>>();
            }
            else if(fext.equalsIgnoreCase(".json"))
            {
                parser = new ThriftParser<Object>();
            }
            else if(fext.equalsIgnoreCase(".cfg"))
            {
                // EurekifyParser receives the file location when it is built, unlike the other
                // parsers.
                parser = new EurekifyParser(file.toURI());
            }            
        }
        return parser;
    }
    
    // Read a CSV file.
    private void loadCSV()
    {
        // Expects an NxN numeric CSV. On success the matrix gets generated index labels and no
        // groups, and it becomes the new revert state.
        JFileChooser jf = new JFileChooser();        
        if(lastDir!=null) jf.setCurrentDirectory(lastDir);
        
        // Accept all files
        jf.addChoosableFileFilter(jf.getAcceptAllFileFilter());
        
        // CSV file
        FileFilter ff = new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                return f.getName().endsWith(".csv") || 
                        f.getName().endsWith(".CSV") ||
                        f.getName().endsWith(".matrix") ||
                        f.getName().endsWith(".MATRIX") ||
                        f.isDirectory();            
            }
            @Override
            public String getDescription()
            {
                return "Matrix CSV file (*.csv, *.matrix)";
            }
        };
        jf.addChoosableFileFilter(ff);
        jf.setFileFilter(ff);
        
        if( jf.showOpenDialog(this.getParent()) == JFileChooser.APPROVE_OPTION )
        {
            lastDir = jf.getCurrentDirectory();
            File file = jf.getSelectedFile();
            try
            {
                FileReader fw = new FileReader(file);
                double[][] dm = (new CSVConverter()).readCSV(fw);
                // Passing null labels makes setData create the labels 0 to N-1.
                setData(dm, null, null);
                setRevert();
                clusterlist.clear();
            }
            catch(Exception e)
            {
                // When readCSV fails, setData and setRevert are skipped, so the previous matrix
                // and revert state remain.
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, 
                        "Unable to read CSV file " + file.getName() +".  "+
                        "File may not be in the expected " +
                        "NxN CSV format.", "Cannot read file",
                        JOptionPane.ERROR_MESSAGE);
            }
            // The clusters are cleared after any approved load, whether it failed or not.
            clusterlist.clear();
        }        
    }

    /** Save dissimilarity matrix in CSV format. */
    private void saveCSV()
    {
        // Writes the current matrix, including in-place edits and reordering, with comma
        // separators.
        JFileChooser jf = new JFileChooser();        
        if(lastDir!=null) jf.setCurrentDirectory(lastDir);
        jf.setDialogType(JFileChooser.SAVE_DIALOG);
        
        // Accept all files
        jf.addChoosableFileFilter(jf.getAcceptAllFileFilter());
        
        // CSV file
        FileFilter ff = new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                return f.getName().endsWith(".csv") || 
                        f.getName().endsWith(".CSV") ||
                        f.getName().endsWith(".matrix") ||
                        f.getName().endsWith(".MATRIX") ||
                        f.isDirectory();            
            }
            @Override
            public String getDescription()
            {
                return "Matrix CSV file (*.csv, *.matrix)";
            }
        };
        jf.addChoosableFileFilter(ff);
        jf.setFileFilter(ff);
        
        if( jf.showSaveDialog(this.getParent()) == JFileChooser.APPROVE_OPTION )
        {
            lastDir = jf.getCurrentDirectory();
            File file = jf.getSelectedFile();
            try
            {
                Writer fw = new FileWriter(file);
                CSVConverter csvconv = new CSVConverter(",");
                // The lock is on the array itself. With no matrix loaded, synchronizing on null
                // throws, and the catch below shows the write error.
                synchronized (matrix)
                {
                    csvconv.writeCSV(fw, matrix);
                }
                fw.flush();
                fw.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, 
                        "Unable to write CSV file " + file.getName(),
                        "Cannot write file",
                        JOptionPane.ERROR_MESSAGE);
            }            
        }                
    }
    
    // Get the indices of each cluster.
    private int[][] getClusterIdxs()
    {
        // Returns one [start, end) pair per drawn cluster in list order, clamped to 0 and
        // labels.length; for example a cluster from -2 to 7 over 5 labels gives [0, 5]. labels
        // must be set.
        List<ClusterPoints> vclusters = clusterlist.getList();
        int[][] result = new int[vclusters.size()][2];
        
        int i = 0;
        for(ClusterPoints cp : vclusters)
        {
            int clstart = Math.max(cp.getStart(), 0);
            int clend = Math.min(cp.getEnd(), labels.length);

            result[i][0] = clstart;
            result[i][1] = clend;            
            
            i++;
        }
        
        return result;
    }
    
    // Convert the drawn cluster into a set of role descriptions (nodes).
    private List<List<MetaDesc<?>>> getClusters()
    {
        // Each cluster becomes the labels from its clamped start up to but not including its
        // clamped end. A cluster whose start is not below its end still adds an empty list, so the
        // positions match getClusterIdxs.
        List<List<MetaDesc<?>>> result = new ArrayList<List<MetaDesc<?>>>();
        
        Iterator<ClusterPoints> i = clusterlist.getList().iterator();
        
        while( i.hasNext() )
        {
            List<MetaDesc<?>> currCluster = 
                new ArrayList<MetaDesc<?>>();
            result.add(currCluster);
            
            // Clamp the cluster's start and end points to valid node indexes.
            ClusterPoints cp = i.next();            
            int clstart = Math.max(cp.getStart(), 0);
            int clend = Math.min(cp.getEnd(), labels.length);
            for(int j=clstart; j<clend; j++)
            {
                currCluster.add(labels[j]);
            }
        }
        return result;
    }
    
    // Write a list of cluster elements to a text file.
    private void doExportClusters()
    {
        // Writes one line per cluster, numbered from 1, such as Cluster1: a,b,c, where each entry
        // is the descriptor's toString.
        File file = null;
        JFileChooser jf = new JFileChooser();        
        if(lastDir!=null) jf.setCurrentDirectory(lastDir);
        jf.setDialogType(JFileChooser.SAVE_DIALOG);
        
        // Accept all files
        jf.addChoosableFileFilter(jf.getAcceptAllFileFilter());
                
        jf.addChoosableFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                return f.getName().endsWith(".clusters") || 
                        f.getName().endsWith(".CLUSTERS") ||
                        f.isDirectory();            
            }
            @Override
            public String getDescription()
            {
                return "Cluster files (*.clusters)";
            }
        });
        
        if( jf.showSaveDialog(this.getParent()) == JFileChooser.APPROVE_OPTION )
        {
            file = jf.getSelectedFile();
            lastDir = jf.getCurrentDirectory();
        }                
        List<List<MetaDesc<?>>> clusters = getClusters();
        
        // Write each cluster as one line of comma-separated entries.
        if(file!=null)
        {
            try
            {
                BufferedWriter bfw = new BufferedWriter(new FileWriter(file));
                int i = 0;
                
                for( List<MetaDesc<?>> cluster : clusters)
                {
                    i++;
                    StringBuffer line = new StringBuffer();
                    line.append( "Cluster" +
                            i + ": ");
                    // first suppresses the comma before the first entry, so an empty cluster
                    // writes only its prefix and newline.
                    boolean first = true;
                    for(MetaDesc<?> description : cluster)
                    {
                        if(!first)
                        {
                            line.append(",");
                        }
                        else
                        {
                            first = false;
                        }                        
                        line.append(description);
                    }
                    line.append("\n");
                    bfw.write(line.toString());                   
                }
                bfw.close();
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
                JOptionPane.showMessageDialog(this,
                        "Could not write to file " + file.getName(),
                        "Error writing to file", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    // Export the screen and save it as a PNG file.
    private void doExportPNG()
    {
        // Saves whatever image the renderer holds, encoded as PNG whatever the chosen file name.
        BufferedImage bi = null;
        JFileChooser jf = new JFileChooser();        
        if(lastDir!=null) jf.setCurrentDirectory(lastDir);
        jf.setDialogType(JFileChooser.SAVE_DIALOG);
        
        // Accept all files
        jf.addChoosableFileFilter(jf.getAcceptAllFileFilter());
                
        jf.addChoosableFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                return f.getName().endsWith(".png") || 
                        f.getName().endsWith(".PNG") ||
                        f.isDirectory();            
            }
            @Override
            public String getDescription()
            {
                return "PNG (*.png)";
            }
        });
        
        if( jf.showSaveDialog(this.getParent()) == JFileChooser.APPROVE_OPTION )
        {
            File file = jf.getSelectedFile();
            lastDir = jf.getCurrentDirectory();
            bi = renderer.getImage();
            // A null image means nothing has been drawn, so the user is told and no file is
            // written.
            if(bi==null)
            {
                JOptionPane.showMessageDialog(this,
                        "No image to write", 
                        "No Image", JOptionPane.ERROR_MESSAGE);
                return;
            }
            try
            {
                ImageIO.write(bi, "png", file);
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
                JOptionPane.showMessageDialog(this,
                        "Could not write to file " + file.getName(),
                        "Error writing to file", JOptionPane.ERROR_MESSAGE);
            }            
        }
    }
    
    
    // Store the current state as the "revert" state.
    public void setRevert()
    {
        // The matrix is copied, because Invert and contrast change it in place. Labels and
        // groups are only ever replaced, so their references are kept.
        orig_matrix = copyOf(matrix);
        orig_labels = labels;
        orig_grouporder = grouporder;
    }
    
    /**
     * Deep-copies a possibly ragged matrix row by row, so in-place edits to either copy leave the
     * other alone; m and each of its rows must be non-null.
     */
    private static double[][] copyOf(double[][] m)
    {
        double[][] c = new double[m.length][];
        for(int i=0; i<m.length; i++)
        {
            c[i] = m[i].clone();
        }
        return c;
    }
    
    /** Set the dataset used to generate the matrix */
    public void setData(final double[][] matrix,
            GroupsOrdering groups, MetaDesc<?>[] labels)
    {
        // The array is stored as given, so the caller and this editor share later in-place edits.
        // groups may be null.
        this.matrix = matrix;
        this.grouporder = groups;
        if(labels != null)
        {
            this.labels = labels;
        }
        else
        {
            // With no labels given, each row gets its index as a string label; for example a 3x3
            // matrix gets 0, 1 and 2.
            this.labels = new MetaDesc<?>[matrix.length];            
            for(int i=0; i<(this.labels).length; i++)
            {
                this.labels[i] = new MetaDescImpl<String>(Integer.toString(i));
            }
        }
        
        // Synchronous request for the matrix.  
        BufferedImage img = MatrixGenerator.drawColourMatrix(
                matrix, labels, groups); 
        // Only the image is replaced; the drawn clusters stay, so callers that load a new dataset
        // clear them separately.
        renderer.setImage(img);
        this.validate(); // Make sure the screen redraws itself.        
    }
    
    /**
     * Up to four decimals with trailing zeros dropped: 0.123456 shows as 0.1235, 0.5 as 0.5 and
     * 1.0 as 1.
     */
    private static final DecimalFormat dfmt = 
        new DecimalFormat("0.####");
    
    // Sent whenever there is a change to the clusters
    @Override
    public void clustersModified()
    {   
        // Called through ClusterListListener after each change to the cluster list. When a cluster
        // is selected and labels exist, the clamped range of objects is listed and the coverage
        // table filled; otherwise both views are emptied.
        ClusterPoints cp = clusterlist.getSelected();
        if(cp != null && labels != null)
        {
            StringBuffer results = new StringBuffer();
            int clstart = Math.max(cp.getStart(), 0);
            int clend = Math.min(cp.getEnd(), labels.length);            
            
            results.append("--- Objects ---\n");            
            for(int i = clstart; i<clend; i++)
            {
                formatAttributes(labels[i], results);
                results.append("\n");
            }
            
            jDescArea.setText(results.toString());          
            
            writeAssocToTable(clstart, clend);
        }
        else
        {
            jDescArea.setText("");
            DefaultTableModel tmodel = (DefaultTableModel)jAssocTable.getModel();
            tmodel.setRowCount(0);
        }
    }
            
    /**
     * Appends the label and then ", name=value" for each attribute in the map's iteration order; a
     * null map adds only the label. For example label r1 with {dept=IT} gives r1, dept=IT.
     */
    private static final void formatAttributes(MetaDesc<?> desc, StringBuffer results)
    {
        results.append(desc.getLabel());
        Map<String,String> attribs = desc.getAttribs();
        if(attribs != null)
        {
            Iterator<String> ainames = attribs.keySet().iterator();
            while(ainames.hasNext())
            {
                String attribname = ainames.next();
                String attribval = attribs.get(attribname);
                results.append(", "+attribname + "="+attribval);
            }
        }
    }

    // Determine the combination of entitlement associations
    // implied by all of the objects within a selected region.
    // Write the results out to a JTable for display.
    private void writeAssocToTable(int start, int end)
    {
        // Coverage values are requested as Double, which the loop casts back. The row count is set
        // to the set size first so that each setValueAt lands on an existing row; the key goes
        // into column 0 as it is, and the value goes into column 1 formatted by dfmt.
        Set covset = 
            MatrixGenerator.getAssocCoverage(labels, start, end, 
                null, Double.class);
        DefaultTableModel tmodel = (DefaultTableModel)jAssocTable.getModel();
        tmodel.setRowCount(covset.size());
        int i = 0;
        for( Map.Entry covval : (Set<Map.Entry>) covset)
        {
            double coev = (Double) covval.getValue();            
            tmodel.setValueAt(covval.getKey(), i, 0);
            tmodel.setValueAt(dfmt.format(coev), i, 1);
            i++;
        }                        
    }

        
    private void doInvert()
    {
        // FastVAT changes the array in place; setData gets the same array only so the image is
        // redrawn.
        FastVAT.invert(matrix);
        setData(matrix, this.grouporder, this.labels);
    }
    
    private void doChangeContrast(boolean up)
    {
        // up picks the direction of the change, which is applied to the stored array itself before
        // the redraw.
        FastVAT.changeContrast(up, matrix);
        setData(matrix, this.grouporder, this.labels);
    }
    
    private void doRevert()
    {
        // A fresh copy is installed, so later in-place edits leave orig_matrix intact and Revert
        // keeps working.
        setData(copyOf(orig_matrix), orig_grouporder, orig_labels);
    }
    
    // Apply VAT to the matrix to reorder it and get a block-diagonal form
    // for display.
    private void doReorder()
    {
        // matrix and labels are read on the worker thread. In done, on the event thread, the
        // reordered matrix and descriptors replace them, while the current groups and clusters are
        // kept.
        working = true;
        SwingWorker<MatrixInfo, Object> worker =
            new SwingWorker<MatrixInfo, Object>()
        {
            @Override
            public MatrixInfo doInBackground()
            {
                MatrixInfo result =
                    MatrixGenerator.vatReorder(
                            new MatrixInfo(matrix, labels));
                return result;
            }

            @Override
            protected void done()
            {                   
                MatrixInfo currinfo;
                try
                {
                    // get rethrows any failure from doInBackground; it is printed and nothing is
                    // replaced, and finally clears working in either case.
                    currinfo = get();
                    setData(currinfo.getMatrix(), grouporder, currinfo.getDescs());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    working = false;
                }
            }
        };
        
        worker.execute();                 
    }
    
    // Use the BEA (Bond Energy Algorithm) to reorder the matrix.
    private void doBEAReorder()
    {
        // Same thread handoff as doReorder, using MatrixGenerator.beaReorder for the new order.
        working = true;
        SwingWorker<MatrixInfo, Object> worker =
            new SwingWorker<MatrixInfo, Object>()
        {
            @Override
            public MatrixInfo doInBackground()
            {
                MatrixInfo result = MatrixGenerator.beaReorder(
                            new MatrixInfo(matrix, labels));
                return result;
            }

            @Override
            protected void done()
            {                   
                MatrixInfo currinfo;
                try
                {
                    currinfo = get();
                    setData(currinfo.getMatrix(), grouporder, currinfo.getDescs());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    working = false;
                }
            }
        };
        
        worker.execute();                 
    }    
        
    private void doZoom(double zoom)
    {
        // zoom is a multiplier, so ZOOM_FACTOR doubles the scale and its reciprocal halves it;
        // validate lays the panel out again afterwards.
        renderer.scaleBy(zoom);
        validate();
    }
    
    // Bring up a panel allowing the user to define a groups template
    // then build a visualisation of the template in order to show how each part
    // of the matrix coincides with each group.
    private void doCalcGroups()
    {       
        // Needs at least one label, and the association types and attributes offered in the dialog
        // come from labels[0] only.
        if(labels==null||labels.length<1)
        {
            JOptionPane.showMessageDialog(
                    null,
                    "Need to create or load dissimilarity matrix before creating groups");
            
        }
        else 
        {
            String[] objectype_assoctypes = labels[0].getAssocTypes();
            Map<String,String> attrs = labels[0].getAttribs();
            // Attribute names are sorted and "name" is always offered; for example attributes
            // {type, dept} give dept, name, type, and a null map gives just name.
            Set<String> attrset = null;
            if(attrs!=null)
                attrset = new TreeSet<String>(attrs.keySet());
            else
                attrset = new TreeSet<String>();
            if(!attrset.contains("name"))
                attrset.add("name");
            String[] objectype_attribs = attrset.toArray(
                    new String[attrset.size()]);
            // The current order is passed in as the dialog's starting point; a false result means
            // the user did not accept, and nothing changes.
            GroupsPanel gp= GroupsPanel.createDialog(
                    grouporder, objectype_assoctypes, objectype_attribs,
                    ngroups);
            if(gp.getResult())
            {
                try
                {
                    // If getGroups throws PatternSyntaxException, grouporder keeps its old value
                    // and the task is never started, since both come after the call.
                    grouporder = gp.getGroups();
                    working = true;
                    CalcGroupsTask genRole = new CalcGroupsTask(grouporder);
                    genRole.execute();
                }
                catch(PatternSyntaxException pse)
                {
                    pse.printStackTrace();
                    JOptionPane.showMessageDialog(
                            this, "Group pattern uses invalid regular expression syntax", 
                            "Invalid regular expression", 
                            JOptionPane.ERROR_MESSAGE);
                    working = false;
                }
            }
        }
    }
    
    // When the user is finished using this tool an event is generated
    // that passes in the current list of clusters and also closes the current
    // window.
    private void doDone()
    {
        // Close the current dialog window
        Window parent = SwingUtilities.getWindowAncestor(this);
        // The window is hidden and disposed before the listeners run. Closing the frame built by
        // launchVisualClustering also lands here.
        parent.setVisible(false);
        parent.dispose();
        // Each listener gets the current labels array itself and the clamped [start, end) cluster
        // ranges.
        int[][] idxs = getClusterIdxs();
        for(VATListener vl : vatListeners)
        {
            vl.setClusteringResult(labels, idxs);
        }
    }
    
    // Create dummy data
    private static final double[][] makeMockData(int width)
    {
        // Symmetric with a zero diagonal: for j < i both [i][j] and [j][i] are 1 - j/i, so [4][1]
        // is 0.75 and every entry in row and column 0 except [0][0] is 1. i is at least 1 whenever
        // the inner loop runs, so there is no division by zero.
        double[][] result = new double[width][width];
        for(int i = 0; i< result.length; i++)
        {
            for(int j = 0; j<i; j++)
            {
                result[i][j] = 1.0-((double)j/(double)i);
                result[j][i] = 1.0-((double)j/(double)i);
            }
        }
        return result;
    }
    
    public void addVATListener(VATListener vl)
    {
        // Listeners are called in the order added, only from doDone; adding the same one twice
        // makes it run twice.
        vatListeners.add(vl);
    }
    
    public void removeVATListener(VATListener vl)
    {
        // Removes only the first matching entry.
        vatListeners.remove(vl);
    }
    
    public void addClusterPoints(ClusterPoints cp)
    {
        // Lets the host add a cluster without the mouse; it joins the same list the tools edit.
        clusterlist.add(cp);
    }
    
    // Create a MatrixInfo from the input file in a background thread.
    class GenRoleMatrixTask extends SwingWorker<MatrixInfo, Object>
    {
        /**
         * The file and entity type are fixed at creation for use on the worker thread.
         */
        private File datafile;
        private String descLabel;
        
        public GenRoleMatrixTask(File datafile, String descLabel)
        {
            this.datafile = datafile;
            this.descLabel = descLabel;
        }
        
        /**
         * Runs off the event thread: picks a parser by extension and builds Jaccard
         * dissimilarities between entities of type descLabel. On an IOException it shows a dialog
         * and returns null.
         */
        public MatrixInfo doInBackground()
        {
            MatrixInfo result = null;
            JaccardDistance<Object> metric =
                new JaccardDistance<Object>();
            MetaDescParser<?> mdp = inferParser(datafile);
            try
            {
                result = MatrixGenerator.createDissimMatrix(
                        datafile, mdp, descLabel, metric);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                JOptionPane.showMessageDialog(VATEditor.this,
                        "Unable to read file " + datafile,
                        "Input error", JOptionPane.ERROR_MESSAGE);
            }
        
            return result;                   
        }

        /**
         * Runs on the event thread. A null result, a null matrix or zero rows, including the null
         * returned after an IOException, gives the missing entity type dialog; otherwise the new
         * data replaces the old and the clusters are cleared.
         */
        protected void done()
        {
            MatrixInfo currinfo;
            try
            {
                currinfo = get();
                if(currinfo == null || currinfo.getMatrix() == null
                        || currinfo.getMatrix().length <= 0)
                {
                    JOptionPane.showMessageDialog(VATEditor.this,
                            "Input file " + datafile + " does not contain " +
                            "the expected entity type \"" + descLabel+"\"",
                            "Input error", JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    grouporder = null; // No groups template generated yet
                    setData(currinfo.getMatrix(), grouporder, currinfo.getDescs());
                    // setRevert must follow setData, since it copies the matrix just stored.
                    setRevert();
                    clusterlist.clear();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                working = false;
            }
        }        
    }
    
    // Draw the matrix coloured by the given groups ordering in a background
    // thread.
    class CalcGroupsTask extends SwingWorker<BufferedImage, Object>
    {
        /**
         * The order to draw with, copied into the editor's field in done.
         */
        private GroupsOrdering grouporder;
        public CalcGroupsTask(GroupsOrdering grouporder)
        {
            this.grouporder = grouporder;
        }
        
        /**
         * Reads the editor's current matrix and labels on the worker thread and produces a newly
         * coloured image; the matrix itself is not changed.
         */
        public BufferedImage doInBackground()
        {
            BufferedImage result = 
                MatrixGenerator.drawColourMatrix(
                        matrix, labels, grouporder);
            return result;
        }

        /**
         * On success the new image and order are installed on the event thread; any failure is
         * printed, and working is cleared either way.
         */
        @Override
        protected void done()
        {
            BufferedImage currinfo;
            try
            {
                currinfo = get();
                renderer.setImage(currinfo);
                VATEditor.this.grouporder = this.grouporder;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                working = false;
            }
        }

    }
    
    // Wrapper class that will ask the user to wait while the current
    // task is completing if the user attempts to start another task while
    // one task is running.
    abstract class SafeActionHandler implements ActionListener
    {
        /**
         * The editor whose working flag and monitor are used; it also parents the warning dialog.
         */
        private VATEditor vatui;
        
        public SafeActionHandler(VATEditor vatui)
        {
            this.vatui = vatui;
        }
        
        /**
         * Runs on the event thread for each click. If nothing is working, doTask runs directly;
         * otherwise only a warning is shown and the click is dropped, not queued.
         */
        public void actionPerformed(ActionEvent ae)
        {
            synchronized (vatui)
            {     
                if(!vatui.working)
                    doTask();
                else
                    JOptionPane.showMessageDialog(vatui, 
                            "Waiting for previous task to complete",
                            "Still Working", JOptionPane.WARNING_MESSAGE);
           }
        }
        
        /**
         * Subclasses put their action here; it runs while the editor's monitor is held.
         */
        protected abstract void doTask();
    }
    
    /**
     * Launch the VAT visualisation tool from within another program.  The
     * listener, if given, receives the clustering result when the user is done.
     */
    public static VATEditor launchVisualClustering(final MatrixInfo graphinfo, 
            final VATListener vl)
    {
        // Builds a frame with Done, BEA and Revert and eight groups, loads graphinfo as both
        // current and revert state, and returns the editor once shown. graphinfo must be non-null.
        final JFrame jf = new JFrame();
        jf.setPreferredSize(new Dimension(1000, 700));
        final VATEditor ve = new VATEditor(HAVE_DONE|HAVE_BEA|HAVE_REVERT, 8);
        if(vl != null)
            ve.addVATListener(vl);
        ve.setData(graphinfo.getMatrix(), null, graphinfo.getDescs());
        ve.setRevert();
        jf.add(ve);
        // The frame does not close by itself; windowClosing calls doDone, so closing from the
        // title bar still hands the clusters to the listener.
        jf.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        jf.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent we)
            {
                ve.doDone();
            }
        });
        jf.setJMenuBar(ve.getMenu());
        jf.pack();
        // Proportional divider locations depend on the panes' current size, so they are set after
        // pack. The resize weights give 70 and 60 percent of extra space to the matrix and
        // description sides.
        ve.splitpane.setDividerLocation(0.7);
        ve.splitpane.setResizeWeight(0.7);
        ve.sidepane.setDividerLocation(0.6);
        ve.sidepane.setResizeWeight(0.6);
        jf.setVisible(true);
        return ve;           
    }      
    
    public static void loadResourceBundles(String domainBase)
    {
        // Call before creating an editor to use another domain bundle; init loads the defaults
        // only while either bundle is still null. getBundle throws MissingResourceException when a
        // bundle cannot be found.
        domainLabels = ResourceBundle.getBundle(domainBase);
        commonLabels = ResourceBundle.getBundle(COMMON_LABELS);
    }
    
    public static final void main(String[] args)
    {
        // Stand-alone demo with Exit and Revert, three groups and a 500 by 500 mock matrix with
        // generated labels.
        loadResourceBundles(DEFAULT_DOMAIN);

        JFrame jf = new JFrame();
        jf.setPreferredSize(new Dimension(1000, 700));
        // Unlike the launcher, closing this frame ends the JVM without calling doDone.
        jf.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        VATEditor ve = new VATEditor(CAN_EXIT|HAVE_REVERT, 3);
        ve.setData(makeMockData(500), null, null);
        ve.setRevert();
        jf.add(ve);
        jf.setJMenuBar(ve.getMenu());
        jf.pack();
        ve.splitpane.setDividerLocation(0.7);
        ve.splitpane.setResizeWeight(0.7);
        ve.sidepane.setDividerLocation(0.6);
        ve.sidepane.setResizeWeight(0.6);
        jf.setVisible(true);
    }
}
