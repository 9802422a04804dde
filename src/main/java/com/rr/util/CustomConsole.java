/*
 * Builds a Swing frame with a text area and ties it to the standard streams. open redirects
 * System.out and System.err through print, and the Enter key listener hands the text typed since
 * the last output to handle. inputStart is the boundary between output and input, and both print
 * and the listener move it to the end of the text. Subclasses supply handle for typed lines and
 * destroy for closing the window.
 */
package com.rr.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A console window. Once opened it shows System.out and System.err, and each line typed after
 * the last output and ended with Enter is passed to handle. Closing the window calls destroy.
 */
public abstract class CustomConsole
{

    public final JTextArea area = new JTextArea(25, 80);

    private final JFrame frame;
    /**
     * Where the line being typed starts in the area's text.
     */
    private int inputStart = 0;


    public CustomConsole(String title)
    {
        frame = new JFrame(title);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.add(new JScrollPane(area));
        frame.pack();

        area.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if(e.getKeyCode() != KeyEvent.VK_ENTER)
                    return;
                // Consuming Enter stops the text area from inserting its own newline; one is
                // appended below after the line is taken. Math.min keeps substring in range if
                // text was deleted below inputStart.
                e.consume();
                String text = area.getText();
                String line = text.substring(Math.min(inputStart, text.length()));
                area.append("\n");
                // Moving inputStart past the newline makes the next typed line start fresh; handle
                // then runs on the event thread.
                inputStart = area.getDocument().getLength();
                handle(line);
            }
        });

        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e)
            {
                destroy();
            }
        });
    }


    /**
     * Shows the window and sends System.out and System.err into it.
     */
    public void open()
    {
        PrintStream stream = new PrintStream(new OutputStream() {
            @Override
            public void write(int b)
            {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len)
            {
                print(new String(b, off, len));
            }
        }, true);
        System.setOut(stream);
        System.setErr(stream);
        frame.setVisible(true);
    }


    private void print(String text)
    {
        // Writes can come from any thread, so the append runs on the Swing event thread. Moving
        // inputStart to the end keeps printed text out of the next typed line.
        SwingUtilities.invokeLater(() -> {
            area.append(text);
            inputStart = area.getDocument().getLength();
            area.setCaretPosition(inputStart);
        });
    }


    protected abstract void handle(String text);


    protected abstract void destroy();
}
