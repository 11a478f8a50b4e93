/*
 * Runs a number-grid puzzle screen where each level keeps a row-major board of cell values, with
 * -1 for an empty cell, that is checked against a fixed answer. loadImages must run first, because
 * it loads the digit images and sets the grid size and position for the static level that onKey
 * and paint read. onKey moves a wrap-around cursor or cycles the value of the cell being edited,
 * and sets a check when editing ends on a full board. paint draws each frame and runs that check
 * over later frames, then drives the shared scene's slide, fade and state fields to leave.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one puzzle per level in parallel arrays: board for the player's values, givens for the
 * fixed clues and solutions for the answers.
 */
public final class SudokuBoard {


    /**
     * Image load failures are swallowed, leaving null entries. Levels 0-1 use a 3x3 grid at the
     * default position, 2-5 a 4x4 grid moved to 109,76, 6-7 a 5x5 grid at 100,64 (the same centre as
     * the 3x3 one).
     */
    public final void loadImages() {
        // Reset so a board opened again starts at cell 0 outside edit mode.
        editing = false;
        cursor = 0;
        try {
            // Each set has five images for values 1 to 5, since drawNum and drawNumSmall index
            // value minus 1; files 0-4 are for clue cells and 5-9 for entered values.
            this.digitImages = new Image[5];
            for (int i = 0; i < digitImages.length; i++) {
                digitImages[i] = Image.createImage("/shudu/shudu" + i + ".png");
            }
            this.altDigitImages = new Image[5];
            for (int i = 0; i < altDigitImages.length; i++) {
                altDigitImages[i] = Image.createImage("/shudu/shudu" + (i + 5) + ".png");
            }
        } catch (Exception e) {
        }
        switch (level) {
            case 0:
            case 1: {
                sudokuSize = 3;
                if (level == 1) {
                    // activity 1 makes a solved board set the scene's stateId to 142 before fading
                    // out; levels 0, 6 and 7 leave activity as it was.
                    activity = 1;
                }

                break;
            }
            case 2:
            case 3:
            case 4:
            case 5: {
                activity = 0;
                sudokuSize = 4;
                mapXCoord = 109;
                mapYCoord = 76;

                break;
            }
            case 6:
            case 7: {
                sudokuSize = 5;
                mapXCoord = 100;
                mapYCoord = 64;

                break;
            }
            default:
                break;
        }
    }

    /**
     * -1 to -4 move the cursor up, down, left and right with wrap-around inside the grid; while
     * editing, -1 and -2 instead step the cell value down and up.
     */
    public final void onKey(int key) {
        switch (key) {
            default:
                break;

            // Fire toggles editing of a non-given cell (an empty one starts at 1). Leaving edit on
            // a full board sets checking, which starts the check in paint.
            case -5: // '\uFFFB'
                if (editing) {
                    editing = false;
                    boolean bIsFull = true;
                    // Empty cells hold -1, so a single negative cell means the board is not full.
                    for (int cell = 0; cell < board[level].length; cell++) {
                        if (board[level][cell] < 0) {
                            bIsFull = false;
                            break;
                        }
                    }

                    if (bIsFull) {
                        checking = true;
                    }
                } else if (givens[level][cursor] < 0) {
                    // Only cells whose givens entry is negative can be edited, so clues never
                    // change.
                    editing = true;
                    if (board[level][cursor] < 0) {
                        board[level][cursor] = 1;
                    }
                }
                break;
            case -3: // '\uFFFD'
                if (!editing) {
                    if (cursor % sudokuSize > 0) {
                        cursor--;
                    } else {
                        // Column 0 wraps to the row's last cell: in a 3x3 grid cursor 3 becomes 3
                        // + 2 = 5.
                        cursor += sudokuSize - 1;
                    }
                }
                break;

            case -4: // '\uFFFC'
                if (!editing) {
                    if (cursor % sudokuSize < sudokuSize - 1) {
                        cursor++;
                    } else {
                        // The last column wraps to the row's first cell: in a 3x3 grid cursor 5
                        // becomes 5 - 2 = 3.
                        cursor -= sudokuSize - 1;
                    }
                }
                break;

            case -2: // '\uFFFE'
                if (!editing) {
                    // The bound is the bottom-row cell in the cursor's column: for size 4 and
                    // cursor 6 it is 16 - 4 + 2 = 14, so 6 moves to 10, while cursor 14 goes back
                    // by 12 to 2.
                    if (cursor < sudokuSize * sudokuSize - sudokuSize + (cursor % sudokuSize)) {
                        cursor += sudokuSize;
                    } else {
                        cursor -= sudokuSize * sudokuSize - sudokuSize;
                    }
                } else if (board[level][cursor] < sudokuSize) {
                    // While editing, the value rises and wraps from sudokuSize back to 1.
                    board[level][cursor]++;
                } else {
                    board[level][cursor] = 1;
                }
                break;

            case -7: // '\uFFF9'
                // Leaving is refused while a check is running or its result is showing; fadingOut
                // makes paint slide the scene out.
                if (!checking && !solved) {
                    Game.instance.current.fadingOut = true;
                    // Leaving resets every level's board to the given clues; this copy must match
                    // givens.
                    board = (new int[][]{
                            {-1, -1, 2, 3, -1, -1, -1, 1, -1}
                            , {1, -1, -1, -1, -1, 2, -1, 3, -1}
                            , {3, -1, 4, -1, -1, 1, -1, -1, 1, -1, -1, 4, -1, 4, -1, 3}
                            , {-1, 2, -1, 1, 2, -1, 1, -1, -1, -1, -1, 4, 4, -1, 3, -1}
                            , {1, -1, -1, -1, -1, 1, -1, 2, 4, -1, 3, -1, -1, -1, 1, -1}
                            , {-1, -1, -1, 3, 3, -1, 2, -1, -1, 3, -1, -1, 1, -1, -1, 4}
                            , {4, -1, 2, -1, -1, -1, 1, -1, -1, 4, 2, -1, -1, 3, -1, -1, -1, 1, -1, 3, -1, 4, -1, 5, -1}
                            , {1, -1, -1, -1, -1, -1, 5, 4, -1, -1, -1, 1, -1, -1, 2, -1, -1, 5, 1, -1, 4, -1, -1, 3, -1}
                    });
                }
                break;

            case -1: // '\uFFFF'
                if (!editing) {
                    if (cursor > sudokuSize - 1) {
                        cursor -= sudokuSize;
                    } else {
                        // The top row wraps to the same column of the bottom row: size 3, cursor 1
                        // gives 8 - (2 - 1) = 7.
                        cursor = sudokuSize * sudokuSize - 1 - ((sudokuSize - 1) - cursor);
                    }
                } else if (board[level][cursor] > 1) {
                    // While editing, the value falls and wraps from 1 to sudokuSize.
                    board[level][cursor]--;
                } else {
                    board[level][cursor] = sudokuSize;
                }
                break;
            case -6:
                return;
        }
    }

    /**
     * Each call draws one frame and also advances every timed state (scrolling label, arrow pulse,
     * check result, slide in or out), so it must run once per frame.
     */
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 42 + UiMetrics.fontHeight);
        g.setColor(0xffffff);
        g.drawString(Game.instance.current.labels[39], xOffset, 25, Graphics.TOP | Graphics.LEFT);
        // The label moves 2 pixels left per frame and restarts at x 320 once its right end passes
        // 0.
        if (xOffset + UiMetrics.font.stringWidth(Game.instance.current.labels[39]) > 0) {
            xOffset -= 2;
        } else {
            xOffset = 320;
        }
        // The backdrop is drawn offsetY times 4 pixels higher, so each leaving frame that adds 12
        // to offsetY lifts it 48 pixels.
        Game.instance.current.drawSprite(g, 55 + Display2.offsetX, 60 - (Game.instance.current.offsetY << 2), 130, 130, 0, 0);
        Game.instance.current.animate(2);
        // Grid, numbers, arrows and check are drawn only while offsetY is 0, so they vanish once
        // leaving starts.
        if (Game.instance.current.offsetY == 0) {
            g.setColor(0x404030);
            // sudokuSize + 1 lines each way frame the cells, and the extra pixel closes the
            // corner: 3 cells of 24 give 73-pixel lines.
            for (int line = 0; line < sudokuSize + 1; line++) {
                g.fillRect(mapXCoord, mapYCoord + line * size, sudokuSize * size + 1, 1);
                g.fillRect(mapXCoord + line * size, mapYCoord, 1, sudokuSize * size + 1);
            }

            for (int cell = 0; cell < board[level].length; cell++) {
                // Clue cells draw from digitImages and entered values from altDigitImages; an
                // empty non-clue cell draws nothing.
                if (givens[level][cell] > -1) {
                    drawNumSmall(g, mapXCoord + cell % sudokuSize * size, mapYCoord + cell / sudokuSize * size, board[level][cell]);
                } else if (board[level][cell] > -1) {
                    drawNum(g, mapXCoord + cell % sudokuSize * size, mapYCoord + cell / sudokuSize * size, board[level][cell]);
                }
            }

            g.setColor(0xffffff);
            // The cell is at column cursor % size and row cursor / size: size 4, cursor 6 is
            // column 2, row 1.
            g.drawRect(mapXCoord + cursor % sudokuSize * size, mapYCoord + cursor / sudokuSize * size, size, size);
            // While editing, arrows above and below the cell (12 is half a cell) show that the
            // value can change; otherwise four arrows around the grid show that the cursor can
            // move.
            if (editing && !solved && !checking) {
                g.drawImage(Game.instance.current.arrowImages[2], mapXCoord + cursor % sudokuSize * size + 12, mapYCoord + cursor / sudokuSize * size - 2 - pulse, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawImage(Game.instance.current.arrowImages[3], mapXCoord + cursor % sudokuSize * size + 12, mapYCoord + cursor / sudokuSize * size + size + 2 + pulse, Graphics.HCENTER | Graphics.TOP);
            } else if (!solved && !checking) {
                g.drawImage(Game.instance.current.arrowImages[2], 160, mapYCoord - 2 - pulse, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawImage(Game.instance.current.arrowImages[3], 160, mapYCoord + sudokuSize * size + 2 + pulse, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(Game.instance.current.arrowImages[0], mapXCoord - 2 - pulse, 120, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(Game.instance.current.arrowImages[1], mapXCoord + sudokuSize * size + 2 + pulse, 120, Graphics.TOP | Graphics.LEFT);
            }
            // pulse bounces 0..4 to make the arrows pulse.
            if (pulseDir == 0) {
                if (pulse < 4) {
                    pulse++;
                } else {
                    pulseDir = 1;
                }
            } else if (pulseDir == 1) {
                if (pulse > 0) {
                    pulse--;
                } else {
                    pulseDir = 0;
                }
            }
            if (checking) {
                g.setColor(0x14110d);
                g.fillRect(61 + Display2.offsetX, 120 - (UiMetrics.fontHeight / 2), 116, UiMetrics.fontHeight);
                g.drawImage(Game.instance.current.blankImage, 160, 120 - (UiMetrics.fontHeight / 2), Graphics.HCENTER | Graphics.BOTTOM);
                g.drawImage(Game.instance.current.blankImage, 160, 120 + (UiMetrics.fontHeight / 2), Graphics.HCENTER | Graphics.TOP);
                // timer is never set negative here, so the progress bar is skipped and the board is
                // checked at once.
                if (timer < 0) {
                    g.setColor(0x282818);
                    g.fillRect(89, 157, 61, 1);
                    g.fillRect(89, 163, 61, 1);
                    g.setColor(0xffffff);
                    g.fillRect(89, 158, timer, 5);
                    g.setColor(0x282818);
                    for (int j = 0; j < 21; j++) {
                        g.fillRect(89 + j * 3, 158, 1, 5);
                    }

                    timer++;
                } else {
                    // Only an exact match with the stored answer counts as solved.
                    if (isValid()) {
                        solved = true;
                    } else {
                        solved = false;
                    }
                    if (solved) {
                        timer++;
                        g.setColor(0xa08840);
                        g.drawString("解除密码！", 160, 120 - (UiMetrics.fontHeight / 2), Graphics.HCENTER | Graphics.TOP);
                        // A solve moves stateId 55, 64 or 151 on to the next value and leaves
                        // other states alone; repeating this each frame changes nothing more.
                        if (Game.instance.current.stateId == 55) {
                            Game.instance.current.stateId = 56;
                        }
                        if (Game.instance.current.stateId == 64) {
                            Game.instance.current.stateId = 65;
                        }
                        if (Game.instance.current.stateId == 151) {
                            Game.instance.current.stateId = 152;
                        }
                        // The message shows until timer reaches 81; then the screen fades out,
                        // with checking, solved and timer cleared for the next check.
                        if (timer > 80) {
                            if (activity == 1) {
                                Game.instance.current.stateId = 142;
                            }
                            Game.instance.current.fadingOut = true;
                            solved = false;
                            checking = false;
                            timer = 0;
                        }
                    } else {
                        timer++;
                        g.setColor(0xa08840);
                        g.drawString("密码无效！", 160, 120 - (UiMetrics.fontHeight / 2), Graphics.HCENTER | Graphics.TOP);
                        if (timer > 80) {
                            // A failed check returns only the entered cells to -1, keeping the
                            // clues, and goes back to normal input.
                            for (int i = 0; i < board[level].length; i++) {
                                if (givens[level][i] < 0) {
                                    board[level][i] = -1;
                                }
                            }

                            checking = false;
                            timer = 0;
                        }
                    }
                }
            }
        }
        Game.instance.current.drawSlide(g, -1, 1, Game.instance.current.slide);
        // Entering, slide falls 10 per frame to 0; leaving, it rises 10 per frame to 50 in five
        // frames while offsetY grows 12, then fadingOut clears and stage.state becomes 1.
        if (!Game.instance.current.fadingOut && Game.instance.current.slide > 0) {
            Game.instance.current.slide -= 10;
        } else if (Game.instance.current.fadingOut && Game.instance.current.slide < 50) {
            Game.instance.current.slide += 10;
            Game.instance.current.offsetY += 12;
            if (Game.instance.current.slide >= 50) {
                Game.instance.current.fadingOut = false;
                Game.instance.stage.state = 1;
            }
        }
    }

    /**
     * Draws num one decimal digit at a time, 12 pixels apart, with altDigitImages[digit - 1];
     * board values 1 to 5 give one image.
     */
    private void drawNum(Graphics g, int x, int y, int num) {
        if (num < 0) {
            num = 0;
        }
        String digits = num + "";
        for (int j = 0; j < digits.length(); j++) {
            g.drawImage(altDigitImages[Integer.parseInt(digits.substring(j, j + 1)) - 1], x, y, Graphics.TOP | Graphics.LEFT);
            x += 12;
        }
    }

    /**
     * Same as drawNum but with digitImages, the set used for clue cells.
     */
    private void drawNumSmall(Graphics g, int x, int y, int num) {
        if (num < 0) {
            num = 0;
        }

        String digits = num + "";
        int j = 0;
        while (j < digits.length()) {
            g.drawImage(digitImages[Integer.parseInt(digits.substring(j, j + 1)) - 1], x, y, Graphics.TOP | Graphics.LEFT);
            x += 12;
            j++;
        }
    }

    /**
     * Returns false at the first cell that differs from solutions[level]; an empty cell (-1)
     * always differs because the answers hold only positive values.
     */
    private boolean isValid() {
        for (int i = 0; i < board[level].length; i++) {
            if (board[level][i] != solutions[level][i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Current values per level, row-major, -1 for empty; lengths 9, 16 and 25 must equal the
     * square of the sudokuSize that loadImages sets for that level.
     */
    private int[][] board = {
            {-1, -1, 2, 3, -1, -1, -1, 1, -1}
            , {1, -1, -1, -1, -1, 2, -1, 3, -1}
            , {3, -1, 4, -1, -1, 1, -1, -1, 1, -1, -1, 4, -1, 4, -1, 3}
            , {-1, 2, -1, 1, 2, -1, 1, -1, -1, -1, -1, 4, 4, -1, 3, -1}
            , {1, -1, -1, -1, -1, 1, -1, 2, 4, -1, 3, -1, -1, -1, 1, -1}
            , {-1, -1, -1, 3, 3, -1, 2, -1, -1, 3, -1, -1, 1, -1, -1, 4}
            , {4, -1, 2, -1, -1, -1, 1, -1, -1, 4, 2, -1, -1, 3, -1, -1, -1, 1, -1, 3, -1, 4, -1, 5, -1}
            , {1, -1, -1, -1, -1, -1, 5, 4, -1, -1, -1, 1, -1, -1, 2, -1, -1, 5, 1, -1, 4, -1, -1, 3, -1}
    };
    /**
     * Non-negative entries are fixed clues that onKey never edits; this must stay equal to board's
     * starting values and to the reset copy in onKey.
     */
    private int[][] givens = {
            {-1, -1, 2, 3, -1, -1, -1, 1, -1}
            , {1, -1, -1, -1, -1, 2, -1, 3, -1}
            , {3, -1, 4, -1, -1, 1, -1, -1, 1, -1, -1, 4, -1, 4, -1, 3}
            , {-1, 2, -1, 1, 2, -1, 1, -1, -1, -1, -1, 4, 4, -1, 3, -1}
            , {1, -1, -1, -1, -1, 1, -1, 2, 4, -1, 3, -1, -1, -1, 1, -1}
            , {-1, -1, -1, 3, 3, -1, 2, -1, -1, 3, -1, -1, 1, -1, -1, 4}
            , {4, -1, 2, -1, -1, -1, 1, -1, -1, 4, 2, -1, -1, 3, -1, -1, -1, 1, -1, 3, -1, 4, -1, 5, -1}
            , {1, -1, -1, -1, -1, -1, 5, 4, -1, -1, -1, 1, -1, -1, 2, -1, -1, 5, 1, -1, 4, -1, -1, 3, -1}
    };

    /**
     * Answers per level; a check passes only when the board equals its row exactly.
     */
    private int[][] solutions = {
            {1, 3, 2, 3, 2, 1, 2, 1, 3}
            , {1, 2, 3, 3, 1, 2, 2, 3, 1}
            , {3, 2, 4, 1, 4, 1, 3, 2, 1, 3, 2, 4, 2, 4, 1, 3}
            , {3, 2, 4, 1, 2, 4, 1, 3, 1, 3, 2, 4, 4, 1, 3, 2}
            , {1, 3, 2, 4, 3, 1, 4, 2, 4, 2, 3, 1, 2, 4, 1, 3}
            , {2, 1, 4, 3, 3, 4, 2, 1, 4, 3, 1, 2, 1, 2, 3, 4}
            , {4, 3, 2, 1, 5, 3, 1, 5, 2, 4, 2, 5, 4, 3, 1, 5, 2, 1, 4, 3, 1, 4, 3, 5, 2}
            , {1, 4, 2, 5, 3, 3, 5, 4, 2, 1, 5, 1, 3, 4, 2, 2, 3, 5, 1, 4, 4, 2, 1, 3, 5}
    };

    /// y 向下的像素偏移量
    private int mapYCoord = 88;

    /// x 向右的像素偏移量
    private int mapXCoord = 124;

    /// 单元格的尺寸（像素）
    private int size = 24;
    /**
     * Static, so it is shared by every instance; set it before loadImages so the size and position
     * match the arrays.
     */
    public static int level = 0;
    /**
     * Set by onKey on a full board and cleared by paint when the result display ends.
     */
    private boolean checking;
    /**
     * Set from isValid on every check frame.
     */
    private boolean solved;
    private Image[] digitImages;
    private Image[] altDigitImages;

    /**
     * Cells per side, 3 to 5, used by cursor wrapping and grid drawing.
     */
    private int sudokuSize = 3;
    /**
     * 0 counts pulse up to 4, 1 counts it back to 0.
     */
    private int pulseDir;
    /**
     * Frames the check result has shown; paint resets it to 0 when the result ends.
     */
    private int timer;
    /**
     * Row-major index into board[level], kept from 0 to sudokuSize squared minus 1 by the
     * wrap-around moves.
     */
    private int cursor;
    private boolean editing;
    private int pulse;
    /**
     * 1 sends a solved board to stateId 142.
     */
    private int activity = 0;
    /**
     * x of the scrolling header label, restarting at 320, the screen width.
     */
    private int xOffset = 320;
}
