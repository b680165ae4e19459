/*
 * Options page for local history. It has a checkbox that enables it and two spinners, one for
 * lifespan (0 to 365) and one for revisions (1 to 999), laid out in a grid bag. onEntry copies the
 * HistoryOptions held in the traversable context's property storage into the controls, and onExit
 * writes them back. onExit also asks for a restart when either number changed. The spinners are
 * enabled only while the checkbox is selected.
 */
package oracle.ideimpl.history;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import oracle.ide.config.IdeSettings;
import oracle.ide.help.HelpSystem;
import oracle.ide.localhistory.res.Bundle;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.ResourceUtils;
import oracle.ideimpl.resource.IdeImplArb;

public class HistoryOptionsPanel extends DefaultTraversablePanel {
  private JCheckBox enabledCheckBox;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JLabel lifespanLabel = new JLabel();
  /**
   * SpinnerNumberModel arguments are value, minimum, maximum and step, so lifespan starts at 0 and
   * stays within 0 to 365.
   */
  private JSpinner lifespanSpinner = new JSpinner(new SpinnerNumberModel(0,0,365,1));
  private JLabel revisionsLabel = new JLabel();
  /**
   * Revisions cannot go below 1.
   */
  private JSpinner revisionsSpinner = new JSpinner(new SpinnerNumberModel(1,1,999,1));
  private JLabel revisionsHint = new JLabel();


  public HistoryOptionsPanel() {
    try {
      // Any exception while building the controls is printed and skips the help topic
      // registration, leaving a partly built panel.
      jbInit();

      // setup documentation help topic
      HelpSystem hs = HelpSystem.getHelpSystem();
      if (hs != null) {
        hs.registerTopic(this,"f1_idedidesetlocalhistory_html");
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {

    enabledCheckBox = new JCheckBox();
    this.setLayout(gridBagLayout1);

    // Keeps the spinners' enabled state in step with each checkbox toggle.
    enabledCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          updateEnabled(e);
        }
      });

    revisionsHint.setText(Bundle.get(Bundle.HISTORY_OPTIONS_RESTART));
    revisionsHint.setHorizontalAlignment(SwingConstants.LEFT);

    ResourceUtils.resButton(enabledCheckBox, HistoryOptions.getEnabledLabel());

    ResourceUtils.resSpinner(lifespanLabel, lifespanSpinner, IdeImplArb.getString(79));

    ResourceUtils.resSpinner(revisionsLabel, revisionsSpinner, IdeImplArb.getString(80));

    // The checkbox spans all three columns of row 0; the rows below are indented by their larger
    // left inset.
    this.add(enabledCheckBox, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

    this.add(lifespanLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 5), 0, 0));
    this.add(lifespanSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    // The empty panels in column 2 take all spare width (weightx 1.0), so labels and spinners keep
    // their preferred widths at the left.
    this.add(new JPanel(), new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

    this.add(revisionsLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 5), 0, 0));
    this.add(revisionsSpinner, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    this.add(new JPanel(), new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

    // weighty 1.0 on the last row takes spare height, so every row stays at the top of the page.
    this.add(revisionsHint, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 25, 0, 5), 0, 0));
  }

  public void onEntry(TraversableContext tc) {
    HistoryOptions options = HistoryOptions.getInstance(tc.getPropertyStorage());

    enabledCheckBox.setSelected(options.isEnabled());
    lifespanSpinner.setValue(options.getLifespan());
    revisionsSpinner.setValue(options.getRevisions());
    // setSelected fires an item event only when the state changes, so the spinners are synced
    // explicitly; the argument is unused.
    updateEnabled(null);
  }

  public void onExit(TraversableContext tc) {
    HistoryOptions options = HistoryOptions.getInstance(tc.getPropertyStorage());
    // The casts hold because both models were built from int arguments and yield Integer values.
    Integer lifespan = (Integer)lifespanSpinner.getValue();
    Integer revisions = (Integer)revisionsSpinner.getValue();
    // Only a change in lifespan or revisions asks for a restart; toggling the checkbox alone does
    // not.
    boolean restart = lifespan != options.getLifespan() || revisions != options.getRevisions();
    options.setEnabled(enabledCheckBox.isSelected());
    options.setLifespan(lifespan.intValue());
    options.setRevisions(revisions.intValue());
    if (restart) {
      // The new values are saved either way; the restart is only flagged through setAskExit on the
      // settings found under "ide-options".
      IdeSettings settings = (IdeSettings)tc.find("ide-options");
      settings.setAskExit(true);
    }
  }

  /**
   * The event is ignored, and both spinners simply follow the checkbox.
   */
  private void updateEnabled(ItemEvent e) {
    lifespanSpinner.setEnabled(enabledCheckBox.isSelected());
    revisionsSpinner.setEnabled(enabledCheckBox.isSelected());
  }
}
