/*
 * Asks whether to re-instrument an application that is already instrumented: Yes or No hands true
 * or false to Mview.getInstDialog().ReinstButton_Clicked and then hides the dialog. Each time the
 * dialog is shown, setVisible widens it to fit the first label's text, recentres that label and
 * places the dialog through MiscUtils.locateDialog.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

    public class ReinstDialog extends Dialog implements ActionListener
    {
        Button yesButton, noButton;
        Label label1, label2;

        void Button_Clicked(boolean state) {
            Mview.getInstDialog().ReinstButton_Clicked(state);
	    setVisible(false);
        }

	public ReinstDialog(Frame parent, boolean modal) {
            super(parent, false);
	    setLayout(null);
	    setVisible(false);

	    // The client area is 337 by 135 plus the insets, and with the null layout the same insets
	    // offset every child's bounds.
	    setSize(insets().left + insets().right + 337,
                    insets().top +  insets().bottom + 135);  

            yesButton = new Button();
            yesButton.setLabel(" Yes ");
	    yesButton.setBounds(insets().left + 72,insets().top + 84,79,22);
            yesButton.setFont(new Font("Dialog", Font.BOLD, 12));
            add(yesButton);
            noButton = new Button();
            noButton.setLabel("  No  ");
	    noButton.setBounds(insets().left + 180,insets().top + 84,79,22);
	    noButton.setFont(new Font("Dialog", Font.BOLD, 12));
            add(noButton);
            label1 = new Label("The application is already instrumented",Label.CENTER);
	    label1.setBounds(insets().left + 36,insets().top + 12,264,23);
            add(label1);
	    label2 = new Label("Do you wish to re-instrument?",Label.CENTER);
	    label2.setBounds(insets().left + 60,insets().top + 48,216,24);
            add(label2);
	    setTitle("");	    
            setTitle("Memory Profiler - Already Instrumented");
            addWindowListener(Mview.utils);
            yesButton.addActionListener(this);
	    noButton.addActionListener(this);
	}

	/**
	 * Builds the dialog through the other constructor, then replaces its fixed title with the
	 * given one.
	 */
	public ReinstDialog(Frame parent, String title, boolean modal) {
                this(parent,modal);
                setTitle(title);
        }

	public void setVisible(boolean b) 
        {
            if (b) 
            {  Rectangle abounds = getBounds();
               FontMetrics font_met = label1.getFontMetrics(label1.getFont());
               int width = font_met.stringWidth(label1.getText());
               // A 50-pixel margin is kept: text measuring 300 pixels needs 350, so a narrower
               // dialog is widened to 350, while a wider dialog is never shrunk.
               if (width + 50 > abounds.width) {
	           setSize(width + 50, abounds.height);
		   // Re-read so that the centring below uses the widened width.
		   abounds = getBounds();
	       }
               Rectangle bounds = label1.getBounds();
               int unix_offset = 20;
               // Centres the first label horizontally at its measured text width, 20 pixels below
               // its place in the constructor (12), so every show lays it out alike.
               label1.setBounds((abounds.width - width)/2,										                12+unix_offset,width,bounds.height);
	       validate();     
	       MiscUtils.locateDialog(this);
            }
            // Hiding skips the resizing and only passes the call through.
            super.setVisible(b);
        }

        public void actionPerformed(ActionEvent ae)
        {
            Object target = ae.getSource();
            // Events from any other source are ignored.
            if (target == noButton)
                Button_Clicked(false);
            else if (target == yesButton)
                Button_Clicked(true);
        }
    }
