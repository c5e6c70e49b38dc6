/*
 * Stand-in for the desktopshibboleth library's SpringUtilities, which no package registry serves.
 */
package au.edu.jaltevex.desktopshibboleth.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.Spring;
import javax.swing.SpringLayout;

public class SpringUtilities {

	/**
	 * Lays the components of parent, which has a SpringLayout, out row by row in a grid whose
	 * columns and rows fit their widest and highest component.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX,
			int initialY, int xPad, int yPad) {
		SpringLayout layout = (SpringLayout) parent.getLayout();
		Spring[] widths = new Spring[cols];
		Spring[] heights = new Spring[rows];
		Arrays.fill(widths, Spring.constant(0));
		Arrays.fill(heights, Spring.constant(0));
		for (int i = 0; i < rows * cols; i++) {
			SpringLayout.Constraints cons = layout.getConstraints(parent.getComponent(i));
			widths[i % cols] = Spring.max(widths[i % cols], cons.getWidth());
			heights[i / cols] = Spring.max(heights[i / cols], cons.getHeight());
		}
		Spring[] xs = offsets(initialX, widths, xPad);
		Spring[] ys = offsets(initialY, heights, yPad);
		for (int i = 0; i < rows * cols; i++) {
			SpringLayout.Constraints cons = layout.getConstraints(parent.getComponent(i));
			cons.setX(xs[i % cols]);
			cons.setWidth(widths[i % cols]);
			cons.setY(ys[i / cols]);
			cons.setHeight(heights[i / cols]);
		}
		SpringLayout.Constraints parentCons = layout.getConstraints(parent);
		parentCons.setConstraint(SpringLayout.EAST, xs[cols]);
		parentCons.setConstraint(SpringLayout.SOUTH, ys[rows]);
	}

	/**
	 * @return where each cell starts, with pad after each, and where the last ends
	 */
	private static Spring[] offsets(int start, Spring[] sizes, int pad) {
		Spring[] at = new Spring[sizes.length + 1];
		at[0] = Spring.constant(start);
		for (int i = 0; i < sizes.length; i++)
			at[i + 1] = Spring.sum(at[i], Spring.sum(sizes[i], Spring.constant(pad)));
		return at;
	}

	/**
	 * Places the window, at its preferred size, in the middle of the screen.
	 */
	public static void centerScreen(Window window) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = window.getPreferredSize();
		window.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
	}
}
