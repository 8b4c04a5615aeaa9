package renvaza.util;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import renvaza.RenvaZa;

/**
 * Panel, with which the default language for the project can be changed.
 */

public class LanguagePanel
		extends DialogPanel {
	Color titleColor = new Color(42, 70, 133);
	Button okButton = new Button();
	Button cancelButton = new Button();
	Choice languageChoice = new Choice();

	Label languageLabel = new Label();

	private String title;
	private Vector languages;

	/**
	 * Constructor of language change panel.
	 */

	public LanguagePanel(XYLayout dialog, RenvaZa visu, int panelId, Vector languageVector) {
		super(dialog, visu, panelId);
		// Both rectangles differ by one pixel on each side, leaving a one-pixel border around the
		// frame.
		setLayoutRects(new Rectangle(1, 1, 268, 148), new Rectangle(0, 0, 270, 150));

		title = "Change language";
		languages = languageVector;
		int i;
		for(i = 0; i < languages.size(); i++) {
			languageChoice.addItem(languages.elementAt(i).toString());
		}

		// This preselects the current language by name; if that name is not among the choices, the
		// first item stays selected.
		languageChoice.select(visu.getOnlineLayer().getCurrentLanguage());

		this.okButton.setLabel("Ok");

		this.okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				// An empty choice has no selection, so OK then does nothing and the panel stays
				// open.
				if(languageChoice.getSelectedItem() != null) {
					String language = languageChoice.getSelectedItem().toString();
					visu.getOnlineLayer().setCurrentLanguage(language);
					visu.closePanel(panelId, false, null);
				}
			}
		});

		this.cancelButton.setLabel("Cancel");

		this.cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				visu.closePanel(panelId, false, null);
			}
		});

		this.languageLabel.setText("Language:");

		add(this.languageLabel, createScaledComponent(5, 35, 140, 20));
		add(this.languageChoice, createScaledComponent(5, 60, 150, 20));
		add(this.okButton, createScaledComponent(182, 35, 80, 24));
		add(this.cancelButton, createScaledComponent(182, 65, 80, 24));

		initLayout();
		// The layout is validated first so that the scaler works on real component sizes; at a
		// factor of 1 or more the layout is left unchanged.
		if(getScale() < 1.0) {
			validateTree();
			LayoutHelper.scaleFonts(this);
		}
	}

	/**
	 * Paints the title bar of the panel with the
	 * title string of the panel.
	 * @param g The graphics
	 */

	protected void paintContent(Graphics g) {
		Rectangle r;

		g.setColor(titleColor);
		// Only the scaled x, y and height are used; the bar then runs from x to the panel width
		// minus the scaled 6, for example 270 - 6 = 264 at scale 1.
		r = scaleRect(new Rectangle(3, 2, 6, 20));
		{
			Rectangle r1 = new Rectangle(r.x, r.y, size.width - r.width, r.height);
			g.fillRect(r1.x, r1.y, r1.width, r1.height);
		}

		r = scaleRect(new Rectangle(4, 17, 0, 0));
		g.setColor(Color.white);
		g.drawString(title, r.x, r.y);
	}

	/**
	 * Returns the base size of the panel.
	 * @return The base size
	 */

	protected Dimension getDefaultSize() {
		return new Dimension(270, 150);
	}
}
