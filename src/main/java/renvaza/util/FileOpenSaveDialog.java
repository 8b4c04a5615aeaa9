/*
 * Builds a fixed 400x250 AWT file picker panel. The constructor fills a list with the names from
 * visu.getReceiptFileNames(), lays out the title, list, name field and buttons, and shifts them
 * down when a configured font is large. Picking a list entry copies it into the name field. OK and
 * x both end in visu.closePanel with the field's text, true for OK and false for x. When panelId
 * is 6, OK first looks for an existing name and, on a match, opens confirm panel 8 and closes only
 * once onChange reports a positive result.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;

public class FileOpenSaveDialog extends DialogPanel
{
	private Vector fileNames;

	List fileList=new List();
	Choice fileTypeChoice=new Choice();
	Label typeLabel=new Label();
	TextField nameField=new TextField();	
	Label nameLabel=new Label();
	Button okButton=new Button();
	Button cancelButton=new Button();	
	Label directoryLabel=new Label();
	Label titleLabel=new Label();
	
	/**
	 * These are static, so the font parsed from the first nonempty description is shared by every
	 * later dialog and never parsed again. fontSize holds its point size and drives the large-font
	 * layout.
	 */
	private static Font dialogFont=null;
	private static int fontSize=0;

	FileOpenSaveDialog.OkActionListener okListener=new FileOpenSaveDialog.OkActionListener();

	public FileOpenSaveDialog(XYLayout dialog,RenvaZa applet,int type)
	{
		super(dialog,applet,type);

		fileNames=visu.getReceiptFileNames();

		setLayoutRects(new Rectangle(1,1,400-2,250-2),new Rectangle(0,0,400,250));

		String fontDescription=RenvaZa.getInstance().GetFileOpenSaveDialogFont();

		if (dialogFont==null && fontDescription.length()>0)
			loadFontSettings(fontDescription);

		if (type==6)
			titleLabel.setText("Save");
		else
			titleLabel.setText("Open");

		typeLabel.setText("Type:");
		
		// The bold 14-point labels shrink with the panel. At scale 0.75, 14*0.75+0.5=11.0, which
		// truncates to 11.
		int f=14;

		if (getScale()<1.0f)
			f=(int)(f*getScale()+0.5f);

		directoryLabel.setFont(new Font("Dialog",Font.BOLD,f));
		directoryLabel.setText("WebServer base directory");
		titleLabel.setFont(new Font("Dialog",Font.BOLD,f));

		if (dialogFont!=null)
		{
			titleLabel.setFont(dialogFont);
			fileList.setFont(dialogFont);
			okButton.setFont(dialogFont);
			cancelButton.setFont(dialogFont);
		}

		nameField.setText("");
		nameField.addMouseListener(new HintMouseListener("Filename"));
		nameLabel.setText("Name:");	
		
		okButton.setLabel("OK");
		okButton.addActionListener(okListener);
		

		cancelButton.setLabel("x");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				visu.closePanel(panelId,false,nameField.getText());
			}
		});		
		
		for (int i=0;i<fileNames.size();i++)
			fileList.add((String)fileNames.elementAt(i));
		
		fileList.addItemListener(new ItemListener()
		{
	        public void itemStateChanged(ItemEvent e)
			{
	        	if (e.getStateChange()==ItemEvent.SELECTED)
	        	{
	        		nameField.setText(fileList.getSelectedItem());
	        	}
	        }
		});		
		
		// Fonts above 20 points get the shorter item, without the Watchlist prefix.
		if (dialogFont!=null && fontSize>20)
			fileTypeChoice.addItem("(*.wtc)");
		else
			fileTypeChoice.addItem("Watchlist(*.wtc)");

		// With a font above 15 points, at=fontSize-15 enlarges the top row. For size 18, at=3
		// gives a title 23 high and buttons 35x27 at x 357 and 320. The list moves down to 66 with
		// height 147, so its bottom stays at 213, above the name row.
		if (dialogFont!=null && fontSize>15)
		{
  			int at=(fontSize-15);

  			add(titleLabel,createScaledComponent(10,8,130,20+at));
  			add(cancelButton,createScaledComponent(362-at-2,7,32+at,24+at));
  			add(okButton,createScaledComponent(328-(2*at)-2,7,32+at,24+at));	
			add(directoryLabel,createScaledComponent(27,38+at,361,20));
			add(fileList,createScaledComponent(5,63+at,388,150-at));
		}
		else
		{
			add(titleLabel,createScaledComponent(10,6,130,20));			
  			add(cancelButton,createScaledComponent(362,7,30,24));
  			add(okButton,createScaledComponent(328,7,30,24));		
			add(directoryLabel,createScaledComponent(27,38,361,20));
			add(fileList,createScaledComponent(5,63,388,150));
		}
		
		add(fileTypeChoice,createScaledComponent(242,219,150,26));		
		add(typeLabel,createScaledComponent(202,219,35,25));
		add(nameField,createScaledComponent(55,222,130,20));
		add(nameLabel,createScaledComponent(6,222,44,20));

		initLayout();

		// Below full scale the tree is validated first, then its fonts are shrunk. The two labels
		// that already got the scaled bold font above are left out.
		if (getScale()<1.0f)
		{
			validateTree();
			LayoutHelper.scaleFontsExcept(this,new Component[] {directoryLabel,titleLabel});
		}
	}
	
	// font description: name|size|weight|...|italic
	protected void loadFontSettings(String text)
	{
		int weight=0;
		int style=0;
		int size=0;
		boolean italic=false;

		String name="Arial";

		fontSize=11;
		weight=0;
		style=0;
		italic=false;

		if (text.length()>0)
		{
			StringTokenizer st=new StringTokenizer(text,"|",false);

			// Fields are taken by position: name, size, weight, an ignored fourth, then italic;
			// any further fields are ignored. A size or weight that is not a plain integer throws
			// NumberFormatException. For example, "Tahoma|16|700|0|true" gives a bold italic
			// 16-point Tahoma.
			for (int i=0;st.hasMoreTokens();i++)
			{
				String content=st.nextToken();

				switch (i)
				{
				case 0:
					name=content;
					break;
				case 1:
					size=(new Integer(content)).intValue();
					break;
				case 2:
					weight=(new Integer(content)).intValue();
					break;
				case 3:
					break;
				case 4:
					italic=(new Boolean(content)).booleanValue();
				break;
				}
			}
		}

		// Only a weight of exactly 700 makes the font bold. A missing or zero size falls back to
		// 11 points below.
		if (weight==700)
			style|=Font.BOLD;

		if (italic)
			style|=Font.ITALIC;

		fontSize=size;

		if (size==0)
			fontSize=11;

		dialogFont=new Font(name,style,fontSize);
	}

	protected void paintContent(Graphics g)
	{
		// The header border and the icon move by the same at=fontSize-15 offset as the
		// constructor's layout, so they stay aligned with the enlarged title row and directory
		// label.
		if (dialogFont!=null && fontSize>15)
		{
			int at=(fontSize-15);

			drawBorder(g,scaleRect(new Rectangle(3,3,394,30+at)),2);
		}
		else
			drawBorder(g,scaleRect(new Rectangle(3,3,394,30)),2);

		Rectangle ir=scaleRect(new Rectangle(5,40,15,15));

		if (dialogFont!=null && fontSize>15)
		{
			int at=(fontSize-15);		
			ir=scaleRect(new Rectangle(5,40+at,15,15));
			g.drawImage(iconImage,ir.x,ir.y,ir.width,ir.height,visu);
		}
		else
			g.drawImage(iconImage,ir.x,ir.y,ir.width,ir.height,visu);

	}

	protected Dimension getDefaultSize()
	{
		return new Dimension(400,250);
	}

	class OkActionListener implements ActionListener,ConfirmCallback
	{
		ConfirmCallback callback;

		public void actionPerformed(ActionEvent e)
		{
			boolean ok=true;

			// Only with panelId 6 is the typed name checked against the existing files; otherwise
			// OK closes at once.
			if (panelId==6)
			{
				String name=nameField.getText();

				// The name match is case-sensitive; ".wtc" is added as on saving.
				for (int i=0;i<fileNames.size();i++)
					if (name.equals(fileNames.elementAt(i)) || (name+".wtc").equals(fileNames.elementAt(i)))
						ok=false;

				if (!ok)
				{
					Vector data=new Vector();

					data.addElement(new String("Message"));

					Vector text=new Vector();

					text.addElement(new String("The file already exists."));
					text.addElement(new String("Do you want to overwrite it?"));
					text.addElement(new String(""));

					data.addElement(text);
					// The listener passes itself so the confirm panel can call onChange.
					data.addElement(this);

					visu.openPanel(8,data);
				}
			}

			if (ok)
			{
				visu.closePanel(panelId,true,nameField.getText());
			}
		}

		/**
		 * Handles the answer to the overwrite question. A positive result closes the dialog as OK;
		 * any other result leaves it open with the typed name.
		 */
		public void onChange(int result)
		{
			if (result > 0)
			{
				visu.closePanel(panelId,true,nameField.getText());
			}
		}
	}
}
