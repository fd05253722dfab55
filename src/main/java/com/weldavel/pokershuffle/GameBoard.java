/*
 * Runs a single-player 5x5 card grid: cards from a deck are placed into 25 slots, each of the five
 * rows and five columns is scored as a five-card hand, and up to maxDiscards cards can be sent to
 * a discard pile. An integer state drives a small animation machine. Touch handlers start an
 * action, update advances its timer until the action is committed to the board, discard pile and
 * undo history, and draw picks the drawing routine for the current state. layout must run before
 * draw or any touch handling, because it builds every sprite and position. save and load use one
 * field order, and load drops any half-finished deal, swap or discard back to idle.
 */
package com.weldavel.pokershuffle;

import android.graphics.PointF;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.weldavel.pokershuffle.TextureManager.Texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * Slots are numbered row * 5 + col, so slot / 5 is the row and slot % 5 the column; board holds
 * card values with -1 for an empty slot. State values: 0 idle, 1 dealing a deck card to a slot, 2
 * discarding the deck card, 3 settling after a placement or deck discard, 4 swapping two slots, 5
 * discarding a board card, 6 end fade, 7 finished.
 */
public class GameBoard {

    // Configuration
    private int maxDiscards = 5;

    // State
    private boolean touching;
    /**
     * Number of filled entries in discardPile and also the write index for the next discard; it
     * never exceeds maxDiscards.
     */
    private int discardCount;
    /**
     * Count of filled board slots; isBoardFull compares it with 25, so every placement, board
     * discard and undo step must keep it in step with board.
     */
    private int placedCount;

    /**
     * One timer shared by deal, deck discard, settle, board discard, swap and end fade; each
     * starter resets it to 0, and only one of these animations runs at a time because state
     * selects which advance method reads it.
     */
    private long animElapsed;
    private long animDuration;
    /**
     * Target slot of the deal animation, written into board only when advanceDeal finishes.
     */
    private int pendingSlot;
    private float animStartX;
    private float animStartY;
    private boolean flashing;
    private long flashElapsed;

    private long swapDuration;
    private int fromSlot;
    private int toSlot;
    private float swapFromX;
    private float swapFromY;
    private float swapToX;
    private float swapToY;

    private int score;
    /**
     * See the state values listed on the class; update, draw and the touch handlers branch on it.
     */
    private int state;
    /**
     * Occupied slot under a drag, outlined in drawCards; -1 when none.
     */
    private int hoverSlot;
    /**
     * Empty slot under a drag, outlined with the rollover texture; it is read only while
     * hoverEmpty is true.
     */
    private int dropSlot;
    private boolean hoverEmpty;
    private boolean hoverDiscard;
    private float touchX;
    private float touchY;

    /**
     * Set once a touch moves at least half a card width from touchPoint; until then a touch is
     * treated as a tap and drawn without a dragged card.
     */
    private boolean dragStarted;

    // Layout
    private float originX;
    /**
     * Top-left of the grid. Hit tests (isOnBoard, slotAt, handleBoardTouch) use the origin alone,
     * while drawing positions add paddingX and paddingY to centre each card in its cell.
     */
    private float originY;
    private float cellWidth;
    private float cellHeight;
    private float paddingX;
    private float paddingY;
    private float gridWidth;
    private float gridHeight;
    private float rightEdge;
    private float discardX;
    private float handY;
    private float scoresX;
    private float scoresY;
    private float barX;
    private float barY;
    private float undoX;
    private float undoY;
    private float undoSize;
    private float labelWidth;
    private float messageX;
    private float messageY;
    private float messageWidth;
    private float messageHeight;

    /**
     * Board slot picked by a tap or a drag start, -1 when nothing is selected; a selected slot
     * changes what a later tap on a slot or on the discard pile does.
     */
    private int selectedSlot;

    // Rendering
    private TexturedQuad cardSprite;
    private TexturedQuad undoSprite;
    private TexturedQuad scoreSprite;
    private TexturedQuad totalSprite;
    private TexturedQuad discardBarSprite;
    private TexturedQuad messageSprite;
    private BorderFrame columnHighlight;
    private BorderFrame rowHighlight;
    private QuadMesh background;

    private ScoreDisplay scoreDisplay;
    private CardRenderer cardRenderer;
    private HandEvaluator handEvaluator;
    /**
     * Scratch array of five card values handed to the evaluator for each row and column in turn.
     */
    private int[] rowBuffer;
    /**
     * Indices 0 to 4 hold the row scores top to bottom and 5 to 9 the column scores left to right;
     * prevLineScores keeps the previous values so rising lines can be flashed.
     */
    private int[] lineScores;
    private int[] prevLineScores;
    private boolean[] highlightedLines;

    // Game data
    private Deck deck;
    /**
     * 25 card values, -1 for empty.
     */
    private int[] board;
    /**
     * Capacity maxDiscards, filled from index 0; the last filled entry is the card undo restores
     * for a board discard.
     */
    private int[] discardPile;
    private ActionHistory undoStack;

    // Textures
    private Texture placeholderTexture;
    private Texture submitTexture;
    private Texture undoTexture;
    private Texture discardTexture;
    private Texture discardLabelTexture;
    private Texture winRectTexture;
    private Texture rolloverTexture;
    private Texture selectedTexture;
    private Texture scoresTexture;
    private Texture scoreLabelTexture;

    // Sound
    private Settings settings;
    private SoundPlayer soundPlayer;

    // Touch
    private PointF touchPoint;

    private Handler finishHandler;
    private Handler messageHandler;

    /**
     * board must exist before reset runs, because reset clears it and rescores it quietly;
     * scoreDisplay is created earlier for the same reason, since updateScores writes the total
     * into it. Sound ids 0, 1 and 2 loaded here are the ones the play helpers use.
     */
    GameBoard(TextureManager textures, SoundPlayer soundPlayer, Settings settings,
            Handler messageHandler, Handler finishHandler, int saveSlot) {
        this.finishHandler = finishHandler;
        this.messageHandler = messageHandler;
        scoreDisplay = new ScoreDisplay(textures, 3);
        placeholderTexture = textures.getTexture("tex/board/placeholder.png");
        if (isTouchEnabled()) {
            discardTexture = textures.getTexture("tex/board/discard.png");
            discardLabelTexture = textures.getTexture("tex/board/discard_lbl.png");
        }
        undoTexture = textures.getTexture("tex/board/undo.png");
        rolloverTexture = textures.getTexture("tex/board/rollover.png");
        scoreLabelTexture = textures.getTexture("tex/board/score_lbl.png");
        scoresTexture = textures.getTexture("tex/board/scores.png");
        selectedTexture = textures.getTexture("tex/board/selected.png");
        winRectTexture = textures.getTexture("tex/board/win_rect.png");
        submitTexture = textures.getTexture("tex/board/submit_btn.png");

        this.settings = settings;
        this.soundPlayer = soundPlayer;
        this.soundPlayer.load(0, R.raw.whoosh);
        this.soundPlayer.load(1, R.raw.click_a);
        this.soundPlayer.load(2, R.raw.good);
        touchPoint = new PointF();
        selectedSlot = -1;
        cardRenderer = new CardRenderer(textures);
        handEvaluator = new HandEvaluator();
        rowBuffer = new int[5];
        lineScores = new int[10];
        prevLineScores = new int[10];
        highlightedLines = new boolean[10];
        deck = new Deck();
        board = new int[25];
        reset();
        discardPile = new int[maxDiscards];
        undoStack = new ActionHistory();
    }

    private boolean isVisible() {
        return true;
    }

    private boolean isEnabled() {
        return true;
    }

    private boolean isTouchEnabled() {
        return true;
    }

    /**
     * Left edge of a card drawn in the given column, including the centring padding.
     */
    private float columnX(int col) {
        return paddingX + originX + col * cellWidth;
    }

    // Moves the score sprite's texture window to the cell of the given line score
    private void shiftScoreSprite(int score, float step) {
        // The score sheet is treated as a 3 by 3 grid of thirds: for example 20 moves one third
        // right and one third down, to the middle cell. Any value not listed, 0 among them, leaves
        // the sprite on its first cell.
        float step2 = 2 * step;
        switch (score) {
            case 5:
                scoreSprite.translate(step, 0);
                break;
            case 10:
                scoreSprite.translate(step2, 0);
                break;
            case 15:
                scoreSprite.translate(0, step);
                break;
            case 20:
                scoreSprite.translate(step, step);
                break;
            case 25:
                scoreSprite.translate(step2, step);
                break;
            case 50:
                scoreSprite.translate(0, step2);
                break;
            case 75:
                scoreSprite.translate(step, step2);
                break;
            case 100:
                scoreSprite.translate(step2, step2);
                break;
            default:
                break;
        }
    }

    /**
     * shiftUp and shiftDown are used as a pair around a single draw, so the sprite returns to its
     * base cell after each score is drawn.
     */
    private void shiftUp(int score) {
        shiftScoreSprite(score, 0.33333334f);
    }

    private void shiftDown(int score) {
        shiftScoreSprite(score, -0.33333334f);
    }

    /**
     * Positions come from slotX and slotY, so they include padding; the duration grows with
     * distance, for example a neighbour 100 units away gives 175. The board is not changed until
     * advanceSwap completes.
     */
    private void startSwap(int from, int to) {
        animElapsed = 0;
        playWhooshSound();
        state = 4;
        selectedSlot = -1;
        fromSlot = from;
        toSlot = to;
        swapFromX = slotX(fromSlot);
        swapFromY = slotY(fromSlot);
        swapToX = slotX(toSlot);
        swapToY = slotY(toSlot);
        swapDuration = (long)(Interpolator.distance(
                swapFromX, swapFromY, swapToX, swapToY) * 1.75f);
    }

    /**
     * Recomputes all ten line scores from the board and sums them into score, keeping the old
     * total to decide whether the "good" sound plays. flashing is cleared on every call, so a
     * quiet call also cancels any running flash. When not quiet, each line whose score went up is
     * marked in highlightedLines and restarts the one-second flash; for example a row going from 0
     * to 10 is flashed, while a column staying at 25 is not.
     */
    private void updateScores(boolean quiet) {
        for (int i = 0; i < 10; i++) {
            prevLineScores[i] = lineScores[i];
            lineScores[i] = 0;
        }

        int row;
        int col;

        for (row = 0; row < 5; row++) {
            int start = row * 5;
            for (col = 0; col < 5; col++) {
                rowBuffer[col] = board[start + col];
            }
            int score = handEvaluator.evaluate(rowBuffer);
            lineScores[row] = score;
        }

        for (col = 0; col < 5; col++) {
            // Column col is made of slots col, col+5, col+10, col+15 and col+20, one from each
            // row.
            rowBuffer[0] = board[col];
            rowBuffer[1] = board[col + 5];
            rowBuffer[2] = board[col + 10];
            rowBuffer[3] = board[col + 15];
            rowBuffer[4] = board[col + 20];
            int score = handEvaluator.evaluate(rowBuffer);
            lineScores[col + 5] = score;
        }

        // Holds the previous total, which is then compared with the new sum.
        int total = score;
        score = 0;
        for (int i = 0; i < 10; i++) {
            score += lineScores[i];
        }

        scoreDisplay.setValue(score);
        flashing = false;

        if (!quiet) {
            if (score > total) {
                playGoodSound();
            }
            for (row = 0; row < 5; row++) {
                if (lineScores[row] > prevLineScores[row]) {
                    flashing = true;
                    highlightedLines[row] = true;
                } else {
                    highlightedLines[row] = false;
                }
            }
            for (col = 0; col < 5; col++) {
                if (lineScores[col + 5] > prevLineScores[col + 5]) {
                    flashing = true;
                    highlightedLines[col + 5] = true;
                } else {
                    highlightedLines[col + 5] = false;
                }
            }
            if (flashing) {
                flashElapsed = 0;
            }
        }
    }

    /**
     * Top edge of a card drawn in the given row, including the centring padding.
     */
    private float rowY(int row) {
        return paddingY + originY + row * cellHeight;
    }

    private static int rowColToSlot(int row, int col) {
        return row * 5 + col;
    }

    /**
     * Clamps at 2500 and moves to state 7, which update ignores, so the finish message is sent
     * once.
     */
    private void advanceEndTimer(long delta) {
        animElapsed += delta;
        if (animElapsed >= 2500) {
            animElapsed = 2500;
            state = 7;
            finishHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Draws the submit button sprite that replaces the discard pile once all 25 slots are filled.
     */
    private void drawFinished(GL10 gl) {
        submitTexture.bind();
        messageSprite.draw(gl);
    }

    /**
     * Besides returning the duration, this stores the target cell's corner in animStartX and
     * animStartY for drawDealingCard. The card starts at the face-up deck position; a distance of
     * 400 gives a duration of 300.
     */
    private long calcDealDuration(int row, int col) {
        float startX = paddingX + originX + getGapWidth();
        animStartX = columnX(col);
        animStartY = rowY(row);
        return (long)(Interpolator.distance(
                startX, handY, animStartX, animStartY) * 0.75f);
    }

    private boolean isEmpty(int slot) {
        return board[slot] == -1;
    }

    /**
     * The swap is applied and recorded only at the end of the animation, so draw sees the old
     * board throughout, and drawSwap moves both cards from their old slots.
     */
    private void advanceSwap(long delta) {
        animElapsed += delta;
        if (animElapsed >= swapDuration) {
            int temp = board[fromSlot];
            board[fromSlot] = board[toSlot];
            board[toSlot] = temp;
            undoStack.pushSwap(fromSlot, toSlot);
            selectedSlot = -1;
            refresh();
            state = 0;
        }
    }

    /**
     * Shows nothing extra during the end fade; otherwise it shows the submit button on a full
     * board and the discard pile before that.
     */
    private void drawGameStatus(GL10 gl) {
        if (state != 6) {
            if (isBoardFull()) {
                drawFinished(gl);
            } else {
                drawDiscardPile(gl);
            }
        }
    }


    /**
     * Only board and scores are cleared here; placedCount, discardCount, deck and history are left
     * as they are.
     */
    public void reset() {
        for (int i = 0; i < 25; i++) {
            board[i] = -1;
        }
        updateScores(true);
    }

    /**
     * Does nothing on an occupied slot. Otherwise it clears any selection and animates the current
     * deck card toward the slot, which advanceDeal fills when the time runs out.
     */
    private void deal(int row, int col) {
        int slot = rowColToSlot(row, col);
        if (isEmpty(slot)) {
            selectedSlot = -1;
            playWhooshSound();
            state = 1;
            pendingSlot = slot;
            animDuration = calcDealDuration(row, col);
            animElapsed = 0;
        }
    }

    /**
     * A flash lasts 1000 time units; drawFlashLines fades it during the second half.
     */
    private void advanceFlash(long delta) {
        if (flashing) {
            flashElapsed += delta;
            flashing = flashElapsed < 1000;
        }
    }

    /**
     * The history entry is pushed before the card moves, and the card goes onto the pile before
     * deck.advance, so the pile receives the card that was shown. The game then passes through the
     * settle state.
     */
    private void advanceDeckDiscard(long delta) {
        animElapsed += delta;
        if (animElapsed >= animDuration) {
            undoStack.pushDeckDiscard();
            discardPile[discardCount] = deck.current();
            playClickSound();
            discardCount++;
            deck.advance();
            state = 3;
            animElapsed = 0;
            refresh();
        }
    }

    /**
     * Opacity rises linearly over 1250 units and then holds: at 625 it is 0.5. It is drawn after
     * the deck, status area and undo button, so it dims those while the scores and grid drawn
     * later stay on top.
     */
    private void drawBackgroundFade(GL10 gl) {
        float f = animElapsed / 1250f;
        if (f > 1) {
            f = 1;
        }
        gl.glEnable(GL10.GL_BLEND);
        GlStates.useColorArray(gl);
        background.setAlpha(f);
        background.draw(gl);
        GlStates.useTextureArray(gl);
    }

    /**
     * Slot to pixel position uses integer division for the row and the remainder for the column,
     * for example slot 12 is row 2, column 2.
     */
    private float slotY(int slot) {
        return originY + paddingY + (slot / 5) * cellHeight;
    }

    private float slotX(int slot) {
        return originX + paddingX + (slot % 5) * cellWidth;
    }

    /**
     * Same commit order as a deck discard: history first, then the board takes deck.current()
     * before the deck advances, then the placement is counted and scored.
     */
    private void advanceDeal(long delta) {
        animElapsed += delta;
        if (animElapsed >= animDuration) {
            undoStack.pushPlacement(pendingSlot);
            board[pendingSlot] = deck.current();
            deck.advance();
            playClickSound();
            placedCount++;
            state = 3;
            animElapsed = 0;
            refresh();
        }
    }

    /**
     * Moves the deck card from the face-up deck position to animStartX and animStartY in
     * proportion to elapsed time; the fraction can pass 1 on the last frame before advanceDeal
     * ends the animation.
     */
    private void drawDealingCard(GL10 gl) {
        float startX = paddingX + originX + getGapWidth();
        float dt = (float)animElapsed / animDuration;
        float x = Interpolator.lerp(dt, startX, animStartX);
        float y = Interpolator.lerp(dt, handY, animStartY);
        gl.glTranslatef(x, y, 0);
        cardRenderer.drawCard(gl, deck.current());
        gl.glTranslatef(-x, -y, 0);
    }

    private boolean isBoardFull() {
        return placedCount == 25;
    }

    /**
     * Edges are inclusive; the grid area excludes the score strips to the right and below.
     */
    private boolean isOnBoard(float x, float y) {
        return x  >= originX && x <= originX + gridWidth &&
                y >= originY && y <= originY + gridHeight;
    }

    /**
     * Pops one entry and reverses it. Case 0 reverses a placement, 1 a deck discard, 2 a swap and 3
     * a board discard. Deck steps call retreat so the same card shows again. Called only when
     * hasActions is true.
     */
    private void undo() {
        // Clearing the selection first keeps selectedSlot from pointing at a slot the undo may
        // empty.
        ActionHistory.Action action = undoStack.pop();
        int temp;
        selectedSlot = -1;
        switch (action.type) {
            case 0: // card placed from the deck
                board[action.value] = -1;
                placedCount--;
                deck.retreat();
                break;
            case 1: // deck card discarded
                discardCount--;
                deck.retreat();
                break;
            case 2: // two slots swapped
                temp = board[action.value];
                board[action.value] = board[action.extra];
                board[action.extra] = temp;
                playClickSound();
                break;
            case 3: // board card discarded
                // The slot is normally empty after a board discard; the check keeps placedCount
                // correct if it was refilled since.
                if (board[action.value] == -1) {
                    placedCount++;
                }
                board[action.value] = discardPile[discardCount - 1];
                discardCount--;
                break;
            default:
                break;
        }
        // Line scores are rebuilt loudly, so an undo that raises a line can flash it and play the
        // sound.
        refresh();
    }

    /**
     * Square hit box, inclusive edges, from the size computed in layout.
     */
    private boolean isOnUndoButton(float x, float y) {
        return (x >= undoX && y >= undoY &&
                x <= undoX + undoSize &&
                y <= undoY + undoSize);
    }

    /**
     * Waits 250 units, the same span drawSlideIn uses to move a new card back into place, before
     * touches are accepted again.
     */
    private void advanceSettle(long delta) {
        animElapsed += delta;
        if (animElapsed >= 250) {
            state = 0;
        }
    }

    /**
     * Walks the grid column by column: each inner step moves up one cell, then each column
     * returns 5 cells down and one to the right. The closing translate undoes the net offset of
     * origin, padding and 5 cell widths. A placeholder is drawn wherever isInCell is false, that is
     * on empty slots and under cards in motion.
     */
    private void drawBoard(GL10 gl) {
        placeholderTexture.bind();
        cardSprite.setPointers(gl);
        gl.glTranslatef(paddingX + originX, paddingY + originY, 0);
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                int slot = rowColToSlot(y, x);
                if (!isInCell(slot)) {
                    cardSprite.drawIndices(gl);
                }
                gl.glTranslatef(0, cellHeight, 0);
            }
            gl.glTranslatef(cellWidth, -cellHeight * 5, 0);
        }
        gl.glColor4f(1, 1, 1, 1);
        gl.glTranslatef(-paddingX - originX - cellWidth * 5, -paddingY - originY, 0);
    }

    /**
     * Uses the same column-major walk as drawBoard, but draws only the cards that isInCell reports
     * as resting in their cell. The selection outline is hidden during a board discard because
     * that card is in flight; the hover outline is skipped on the selected slot so it is not drawn
     * twice.
     */
    private void drawCards(GL10 gl) {
        gl.glTranslatef(paddingX + originX, paddingY + originY, 0);
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                int slot = rowColToSlot(y, x);
                int value = board[slot];
                if (isInCell(slot)) {
                    cardRenderer.drawCard(gl, value);
                }
                gl.glTranslatef(0, cellHeight, 0);
            }
            gl.glTranslatef(cellWidth, -cellHeight * 5, 0);
        }
        gl.glTranslatef(-paddingX - originX - cellWidth * 5, -paddingY - originY, 0);

        if (state != 5 && isEnabled() && selectedSlot != -1) {
            // Draw card selection rectangle
            float x = slotX(selectedSlot);
            float y = slotY(selectedSlot);
            selectedTexture.bind();
            gl.glTranslatef(x, y, 0);
            cardSprite.draw(gl);
            gl.glTranslatef(-x, -y, 0);
        }

        if (touching && hoverSlot != -1 && isEnabled() && selectedSlot != hoverSlot) {
            // Draw card mouseover for selection
            float x = slotX(hoverSlot);
            float y = slotY(hoverSlot);
            selectedTexture.bind();
            gl.glTranslatef(x, y, 0);
            cardSprite.draw(gl);
            gl.glTranslatef(-x, -y, 0);
        }
    }

    /**
     * Reports false for a slot whose card is drawn elsewhere: empty slots, the selected card while
     * it is dragged in idle, both slots during a swap, and the selected slot while it flies to the
     * discard pile. drawBoard then shows a placeholder there and drawCards skips it.
     */
    private boolean isInCell(int slot) {
        if (board[slot] == -1 || isEnabled() && (state == 0 && touching
                && dragStarted && slot == selectedSlot ||
                state == 4 && (slot == fromSlot || slot == toSlot) ||
                state == 5 && slot == selectedSlot
        )) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isDragging() {
        return touching && dragStarted;
    }

    private void refresh() {
        updateScores(false);
    }

    /**
     * Flashing lines are tinted red at full opacity for the first 500 units and then fade
     * linearly: at 750 the alpha is 1 - 250 / 500 = 0.5. The frames are placed at the unpadded
     * origin so they enclose whole cells.
     */
    private void drawFlashLines(GL10 gl) {
        if (flashing) {
            if (flashElapsed >= 500) {
                gl.glColor4f(1, 0, 0, 1 - (flashElapsed - 500) / 500f);
            } else {
                gl.glColor4f(1, 0, 0, 1);
            }
            winRectTexture.bind();
            for (int x = 0; x < 5; x++) {
                if (highlightedLines[x + 5]) {
                    gl.glTranslatef(originX + x * cellWidth, originY, 0);
                    columnHighlight.draw(gl);
                    gl.glTranslatef(-(originX + x * cellWidth), -originY, 0);
                }
            }
            for (int y = 0; y < 5; y++) {
                if (highlightedLines[y]) {
                    gl.glTranslatef(originX, originY + y * cellHeight, 0);
                    rowHighlight.draw(gl);
                    gl.glTranslatef(-originX, -(originY + y * cellHeight), 0);
                }
            }
            gl.glColor4f(1, 1, 1, 1);
        }
    }

    /**
     * Does nothing once the pile holds maxDiscards cards. With a board card selected, it flies to
     * the next stack position (state 5); otherwise the current deck card goes (state 2).
     */
    private void moveToDiscard() {
        if (discardCount < maxDiscards) {
            if (selectedSlot != -1) {
                animDuration = (long)(Interpolator.distance(
                        slotX(selectedSlot), slotY(selectedSlot), discardStackX(), handY) * 1.75f);
                animElapsed = 0;
                playWhooshSound();
                state = 5;
            } else {
                startDeckDiscard();
            }
        }
    }

    /**
     * The end point is discardStackX, the spot the next discarded card occupies, which is where
     * drawDiscardPile shows it after advanceBoardDiscard.
     */
    private void drawBoardDiscard(GL10 gl) {
        float fx = slotX(selectedSlot);
        float fy = slotY(selectedSlot);
        float tx = discardStackX();
        float ty = handY;
        float f = (float)animElapsed / animDuration;
        float x = Interpolator.lerp(f, fx, tx);
        float y = Interpolator.lerp(f, fy, ty);
        gl.glTranslatef(x, y, 0);
        cardRenderer.drawCard(gl, board[selectedSlot]);
        gl.glTranslatef(-x, -y, 0);
    }

    private void playGoodSound() {
        if (settings.getSoundEnabled()) {
            soundPlayer.play(2);
        }
    }

    private void playClickSound() {
        if (settings.getSoundEnabled()) {
            soundPlayer.play(1);
        }
    }

    private void playWhooshSound() {
        if (settings.getSoundEnabled()) {
            soundPlayer.play(0);
        }
    }

    /**
     * Gap between the deck back and the face-up deck card: a third of a card width.
     */
    private float getGapWidth() {
        return cardRenderer.width / 3;
    }

    /**
     * Only horizontal distance counts here, since the deck and the pile share handY.
     * drawDeckDiscard recomputes its end point from discardStackX.
     */
    private void startDeckDiscard() {
        // The face-up deck card sits one gap right of the deck back, which is where the flight
        // starts.
        float startX = paddingX + originX + getGapWidth();
        playWhooshSound();
        state = 2;
        float endX = discardStackX();
        animStartX = endX;
        animDuration = (long)(Interpolator.distance(startX, handY, endX, handY) * 0.75f);
        animElapsed = 0;
        selectedSlot = -1;
    }

    /**
     * Hit box of the face-up deck card, one gap right of the deck back.
     */
    private boolean isOnDeck(float x, float y) {
        float startX = getGapWidth() + paddingX + originX;
        return x >= startX && x <= startX + cardRenderer.width &&
                y >= handY && y <= handY + cardRenderer.height;
    }

    /**
     * Left edge of the face-up deck card, despite the name.
     */
    private float getHandCenterX() {
        return paddingX + originX + getGapWidth();
    }

    /**
     * An empty pile shows the discard placeholder. Otherwise each card is drawn one stack spacing
     * further left, so the pile grows leftward from discardX, and the final translate puts the
     * matrix back before the outer translate is undone.
     */
    private void drawDiscardPile(GL10 gl) {
        if (isTouchEnabled()) {
            discardTexture.bind();
            gl.glTranslatef(discardX, handY, 0);
            if (discardCount == 0) {
                cardSprite.draw(gl);
            } else {
                float spacing = getStackSpacing();
                for (int i = 0; i < discardCount; i++) {
                    cardRenderer.drawCard(gl, discardPile[i]);
                    gl.glTranslatef(-spacing, 0, 0);
                }
                gl.glTranslatef(discardCount * spacing, 0, 0);
            }
            gl.glTranslatef(-discardX, -handY, 0);
            drawDiscardStack(gl);
        }
    }

    /**
     * Draws the deck back, then the current card one gap to the right. The face card shows only in
     * idle, swap and board discard, and not while the deck card itself is being dragged; an active
     * selection means the drag is of a board card, so the deck card stays visible.
     */
    private void drawDeck(GL10 gl) {
        if (isVisible()) {
            float gapWidth = getGapWidth();
            gl.glTranslatef(paddingX + originX, handY, 0);
            cardRenderer.drawBack(gl);
            gl.glTranslatef(gapWidth, 0, 0);
            if (!isBoardFull() && (state == 0 || state == 4 || state == 5)) {
                if (!isDragging() || selectedSlot != -1) {
                    cardRenderer.drawCard(gl, deck.current());
                }
            }
            gl.glTranslatef(-paddingX - originX - gapWidth, -handY, 0);
        }
    }

    /**
     * Finds the first row whose bottom edge is at or below y and, within it, the first column
     * whose right edge is beyond x. With a selection, tapping the same slot deselects and tapping
     * any other slot, empty or not, starts an animated swap. Without a selection, an occupied slot
     * becomes selected and starts a possible drag, and an empty slot receives a dealt card.
     */
    private void handleBoardTouch(float x, float y) {
        float rowEnd;
        float colEnd;
        for (int y1 = 0; y1 < 5; y1++) {
            rowEnd = originY + cellHeight + y1 * cellHeight;
            if (y <= rowEnd) {
                for (int x1 = 0; x1 < 5; x1++) {
                    colEnd = originX + cellWidth + x1 * cellWidth;
                    if (x < colEnd) {
                        int slot = rowColToSlot(y1, x1);
                        if (isEnabled()) {
                            if (selectedSlot != -1) {
                                if (slot == selectedSlot) {
                                    selectedSlot = -1;
                                    return;
                                } else {
                                    startSwap(slot, selectedSlot);
                                    return;
                                }
                            } else if (!isEmpty(slot)) {
                                touchX = x;
                                touchY = y;
                                touchPoint.x = touchX;
                                touchPoint.y = touchY;
                                dragStarted = false;
                                touching = true;
                                selectedSlot = slot;
                            } else {
                                deal(y1, x1);
                            }
                        } else {
                            deal(y1, x1);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Mirrors the drag-and-drop discard in onTouchUp but runs after the flight animation: the card
     * leaves the board, placedCount drops, and the game goes straight to idle without a settle
     * phase.
     */
    private void advanceBoardDiscard(long delta) {
        animElapsed += delta;
        if (animElapsed >= animDuration) {
            undoStack.pushBoardDiscard(selectedSlot);
            discardPile[discardCount] = board[selectedSlot];
            playClickSound();
            discardCount++;
            placedCount--;
            board[selectedSlot] = -1;
            selectedSlot = -1;
            state = 0;
            refresh();
        }
    }

    /**
     * A fresh card back slides from the deck back position to the face-up position over 250 units;
     * nothing is drawn once the board is full, since no card is left to show.
     */
    private void drawSlideIn(GL10 gl) {
        if (!isBoardFull()) {
            float dt = animElapsed / 250f;
            float endX = paddingX + originX + getGapWidth();
            float startX = paddingX + originX;
            float x = Interpolator.lerp(dt, startX, endX);
            gl.glTranslatef(x, handY, 0);
            cardRenderer.drawBack(gl);
            gl.glTranslatef(-x, -handY, 0);
        }
    }

    /**
     * The end point is recomputed each frame from discardStackX, which stays fixed because
     * discardCount only changes when the animation commits.
     */
    private void drawDeckDiscard(GL10 gl) {
        float x = Interpolator.lerp((float) animElapsed / animDuration,
                paddingX + originX + getGapWidth(), discardStackX());
        gl.glTranslatef(x, handY, 0);
        cardRenderer.drawCard(gl, deck.current());
        gl.glTranslatef(-x, -handY, 0);
    }

    /**
     * An empty drop slot takes priority over the discard stack; the dropSlot check guards against
     * the slot being filled since the last move event.
     */
    private void drawHighlightedSlot(GL10 gl) {
        if (touching) {
            if (hoverEmpty && isEmpty(dropSlot)) {
                float x = slotX(dropSlot);
                float y = slotY(dropSlot);
                rolloverTexture.bind();
                gl.glTranslatef(x, y, 0);
                cardSprite.draw(gl);
                gl.glTranslatef(-x, -y, 0);
            } else if (hoverDiscard) {
                float x = discardStackX();
                rolloverTexture.bind();
                gl.glTranslatef(x, handY, 0);
                cardSprite.draw(gl);
                gl.glTranslatef(-x, -handY, 0);
            }
        }
    }

    /**
     * Both cards move along one line in opposite directions: the first goes from its slot to the
     * other with fraction f, and the second goes the reverse way with 1 - f. An empty slot in the
     * pair draws nothing, which turns a swap with an empty slot into a plain move.
     */
    private void drawSwap(GL10 gl) {
        float f = (float) animElapsed / swapDuration;
        int c1 = board[fromSlot];
        int c2 = board[toSlot];
        if (c1 != -1) {
            float x = Interpolator.lerp(f, swapFromX, swapToX);
            float y = Interpolator.lerp(f, swapFromY, swapToY);
            gl.glTranslatef(x, y, 0);
            cardRenderer.drawCard(gl, board[fromSlot]);
            gl.glTranslatef(-x, -y, 0);
        }
        if (c2 != -1) {
            float x = Interpolator.lerp(1 - f, swapFromX, swapToX);
            float y = Interpolator.lerp(1 - f, swapFromY, swapToY);
            gl.glTranslatef(x, y, 0);
            cardRenderer.drawCard(gl, board[toSlot]);
            gl.glTranslatef(-x, -y, 0);
        }
    }

    /**
     * Truncating division maps a point to its slot; for example, with cells 100 by 60, a point 250
     * right and 130 below the origin is column 2, row 2, slot 12. Callers check isOnBoard first.
     */
    private int slotAt(float x, float y) {
        float mx = x - originX;
        float my = y - originY;
        int row = (int)(my / cellHeight);
        int col = (int)(mx / cellWidth);
        return col + row * 5;
    }

    /**
     * Hit box of the place the next discarded card would occupy; drag hover uses it, while taps
     * and drops test isOnDiscardPile.
     */
    private boolean isOnDiscardStack(float x, float y) {
        if (isTouchEnabled()) {
            float startX = discardStackX();
            return x >= startX && x <= startX + cardRenderer.width &&
                    y >= handY && y <= handY + cardRenderer.height;
        }
        return false;
    }

    /**
     * A quarter of the gap, so one twelfth of a card width; with a card 60 wide each discarded
     * card shifts the stack 5 units left.
     */
    private float getStackSpacing() {
        return getGapWidth() / 4;
    }

    /**
     * With spacing 5 and two cards already discarded this gives discardX - 10.
     */
    private float discardStackX() {
        float spacing = getStackSpacing();
        return discardX - spacing * discardCount;
    }

    /**
     * Left limit of the pile when full, less one card width; layout uses it to size the undo
     * button between the deck and the pile.
     */
    private float getDiscardBaseX() {
        return discardX - cardRenderer.width - maxDiscards * getStackSpacing();
    }

    /**
     * The label is centred over the visible stack, whose width is one card plus one spacing per
     * discard. Its sheet is treated as two columns of halves by three rows of thirds: 1 uses the
     * first cell, 2 the right half of the top row, 3 and 4 the second row, 5 the third row. The
     * shift is reversed after drawing so the sprite keeps its base cell.
     */
    private void drawDiscardStack(GL10 gl) {
        if (discardCount != 0) {
            float spacing = getStackSpacing();
            float width = cardRenderer.width + discardCount * spacing;
            float x = discardStackX() + width / 2 - labelWidth / 2;
            if (discardCount == 2) {
                discardBarSprite.translate(0.5f, 0);
            } else if (discardCount == 3) {
                discardBarSprite.translate(0, 0.33333334f);
            } else if (discardCount == 4) {
                discardBarSprite.translate(0.5f, 0.33333334f);
            } else if (discardCount == 5) {
                discardBarSprite.translate(0, 0.6666667f);
            }
            gl.glTranslatef(x, handY, 0);
            discardLabelTexture.bind();
            discardBarSprite.draw(gl);
            gl.glTranslatef(-x, -handY, 0);
            if (discardCount == 2) {
                discardBarSprite.translate(-0.5f, 0);
            } else if (discardCount == 3) {
                discardBarSprite.translate(0, -0.33333334f);
            } else if (discardCount == 4) {
                discardBarSprite.translate(-0.5f, -0.33333334f);
            } else if (discardCount == 5) {
                discardBarSprite.translate(0, -0.6666667f);
            }
        }
    }

    /**
     * Strict bounds around the submit button area built in layout.
     */
    private boolean isOnMessage(float x, float y) {
        return x > messageX &&
                y > messageY &&
                x < messageX + messageWidth &&
                y < messageY + messageHeight;
    }

    /**
     * Hit box of the first discard position at discardX, used for taps and drops whatever the pile
     * size.
     */
    private boolean isOnDiscardPile(float x, float y) {
        return isTouchEnabled() && y >= handY && x >= discardX &&
                x <= discardX + cardRenderer.width &&
                y <= handY + cardRenderer.height;
    }

    /**
     * Row scores are drawn in a column right of the grid, stepping down one cell height; column
     * scores are drawn in a strip under the grid, stepping right one cell width. Zero scores are
     * skipped but still step, so each score stays aligned with its line, and each block undoes its
     * four steps afterwards. The total label and digits are drawn last.
     */
    private void drawScores(GL10 gl) {
        int i;

        scoresTexture.bind();

        gl.glTranslatef(scoresX, scoresY, 0);
        for (i = 0; i < 4; i++) {
            if (lineScores[i] != 0) {
                shiftUp(lineScores[i]);
                scoreSprite.draw(gl);
                shiftDown(lineScores[i]);
            }
            gl.glTranslatef(0, cellHeight, 0);
        }
        if (lineScores[4] != 0) {
            shiftUp(lineScores[4]);
            scoreSprite.draw(gl);
            shiftDown(lineScores[4]);
        }

        gl.glTranslatef(-scoresX, -scoresY - cellHeight * 4, 0);

        gl.glTranslatef(barX, barY, 0);
        for (i = 0; i < 4; i++) {
            if (lineScores[i + 5] != 0) {
                shiftUp(lineScores[i + 5]);
                scoreSprite.draw(gl);
                shiftDown(lineScores[i + 5]);
            }
            gl.glTranslatef(cellWidth, 0, 0);
        }
        if (lineScores[9] != 0) {
            shiftUp(lineScores[9]);
            scoreSprite.draw(gl);
            shiftDown(lineScores[9]);
        }

        gl.glTranslatef(-barX - cellWidth * 4, -barY, 0);

        scoreLabelTexture.bind();
        totalSprite.draw(gl);
        scoreDisplay.draw(gl);
    }

    /**
     * The card is centred under the finger: a selected board card if one is being dragged,
     * otherwise the deck card.
     */
    private void drawDragged(GL10 gl) {
        if (isDragging()) {
            float x = cardRenderer.width / 2;
            float y = cardRenderer.height / 2;
            gl.glTranslatef(touchX - x, touchY - y, 0);
            int value;
            if (isEnabled() && selectedSlot != -1) {
                value = board[selectedSlot];
            } else {
                value = deck.current();
            }
            cardRenderer.drawCard(gl, value);
            gl.glTranslatef(-touchX + x, -touchY + y, 0);
        }
    }

    // Public API

    public static final int TEXTURE_COUNT = CardRenderer.cardCount + 10 + 1;

    /**
     * Without touch support the two discard textures are counted as present, so the ten board
     * textures always add up to ten alongside the card and score display counts.
     */
    public int getTextureCount() {
        int textureCount = cardRenderer.countLoaded();
        if (isTouchEnabled()) {
            if (discardTexture.loaded) textureCount++;
            if (discardLabelTexture.loaded) textureCount++;
        } else {
            textureCount += 2;
        }
        if (placeholderTexture.loaded) textureCount++;
        if (undoTexture.loaded) textureCount++;
        if (rolloverTexture.loaded) textureCount++;
        if (scoreLabelTexture.loaded) textureCount++;
        if (scoresTexture.loaded) textureCount++;
        if (selectedTexture.loaded) textureCount++;
        if (winRectTexture.loaded) textureCount++;
        if (submitTexture.loaded) textureCount++;
        textureCount += scoreDisplay.countLoaded();
        return textureCount;
    }

    /**
     * Cells use 90% of the screen: with a 480-high screen the cell height is 0.9 * 480 / 6.5,
     * about 66.5, leaving room above and below a grid five cells tall. The spare height is split 3
     * to 2, so the band above the grid holds the deck row, centred by handY, and the band below
     * holds the column scores and total. Later sizes derive from the card size that cardRenderer
     * settles on, so it is laid out first.
     */
    public void layout(float width, float height) {
        background = new QuadMesh(width, height, 0, 0, 0, 1);

        float scx = 0.9f;
        float x;
        float y;
        cellHeight = scx * height / 6.5f;
        cellWidth = scx * width / 5.5f;
        cardRenderer.layout(cellWidth * 0.95f, cellHeight * 0.95f);
        float cw = cardRenderer.width;
        float ch = cardRenderer.height;
        paddingX = (cellWidth - cw) / 2;
        paddingY = (cellHeight - ch) / 2;
        gridWidth = 5 * cellWidth;
        gridHeight = 5 * cellHeight;
        originY = (height - gridHeight) / 5 * 3;
        originX = cw / 4;
        rightEdge = originX + gridWidth;
        float usableWidth = width - rightEdge;
        handY = originY / 2 - ch / 2;
        float y1 = height - (originY + gridHeight);
        float h1 = y1 / 2;
        float f = width / 5;
        float width2 = 32;
        float height2 = 48;
        float fitWidth = f;
        float fitHeight = h1;
        // Each digit is fitted at a 32 by 48 shape into a fifth of the width and half the bottom
        // band; three digits are centred at the bottom of the screen.
        ScreenFit.Size scoreSize = ScreenFit.fitToScreen(width2, height2, fitWidth, fitHeight);
        scoreDisplay.layout(width / 2, height - scoreSize.height / 2,
                3 * scoreSize.width, scoreSize.height);
        width2 = 64;
        height2 = 16;
        fitWidth = f;
        fitHeight = scoreSize.height;
        ScreenFit.Size size = ScreenFit.fitToScreen(width2, height2, fitWidth, fitHeight);
        // The 64 by 16 total label sits just left of the three digits, centred vertically on them.
        x = width / 2 - 3 * scoreSize.width / 2 - size.width;
        y = (height - scoreSize.height) + scoreSize.height / 2 - size.height / 2;

        width2 = size.width;
        height2 = size.height;
        float u = 0;
        float v = 0;
        float u2 = 1;
        float v2 = 1;
        totalSprite = new TexturedQuad(x, y, width2, height2, u, v, u2, v2);

        cardSprite = new TexturedQuad(cw, ch, 0, 0, 0.734375f, 1);
        // The first discard position is right-aligned with the grid's right edge.
        discardX = originX + gridWidth - cw;
        x = getHandCenterX();
        y = getDiscardBaseX();
        width2 = y - x;
        height2 = ch;
        fitWidth = width2 * 0.8f;
        fitHeight = height2 * 0.75f;
        // The undo button is a square fitted into 80% of the space between the deck and the full
        // pile's limit and 75% of a card height, centred on the screen width and on the deck row.
        ScreenFit.Size size2 = ScreenFit.fitToScreen(64, 64, fitWidth, fitHeight);
        undoSize = size2.width;
        undoX = width / 2 - undoSize / 2;
        undoY = handY + ch / 2 - undoSize / 2;

        undoSprite = new TexturedQuad(undoX, undoY, undoSize, undoSize, u, v, u2, v2);

        fitWidth = usableWidth;
        fitHeight = h1;
        // Each line score is a square filling the right margin width or half the bottom band,
        // whichever is smaller, and shows a third of its sheet in each direction.
        scoreSize = ScreenFit.fitToScreen(1, 1, fitWidth, fitHeight);
        u2 = 0.33333334f;
        v2 = 0.33333334f;
        scoreSprite = new TexturedQuad(scoreSize.width, scoreSize.height, u, v, u2, v2);

        // Row scores are centred in the right margin; column scores start centred under the first
        // column, directly below the grid.
        scoresX = rightEdge + (usableWidth / 2 - scoreSize.width / 2);
        scoresY = originY + (cellHeight / 2 + scoreSize.height / 2) - ch / 2;

        barX = originX + (cellWidth / 2 - scoreSize.width / 2);
        barY = originY + gridHeight;

        // The discard count label is fitted at a 3 to 1 shape into one card width and 40% of a
        // card height; its width is kept to centre it over the stack.
        scoreSize = ScreenFit.fitToScreen(32, 10.666667f, cw, ch / 2.5f);
        u2 = 0.5f;
        v2 = 0.33333334f;
        discardBarSprite = new TexturedQuad(scoreSize.width, scoreSize.height, u, v, u2, v2);
        labelWidth = scoreSize.width;

        columnHighlight = new BorderFrame(cellWidth, 5 * cellHeight);
        rowHighlight = new BorderFrame(5 * cellWidth, cellHeight);

        // The message button sits in the deck row between the undo button and the right edge, with
        // a 15 unit margin on each side, centred in that area.
        float m = undoX + undoSize;
        x = m + 15;
        float messageAreaWidth = width - 15 - x;
        y = handY;
        float y2 = originY - y;
        scoreSize = ScreenFit.fitToScreen(256, 60, messageAreaWidth, y2);
        messageWidth = scoreSize.width;
        messageHeight = scoreSize.height;
        messageX = messageAreaWidth / 2 + x - scoreSize.width / 2;
        messageY = y + y2 / 2 - messageHeight / 2;

        u2 = 1;
        v2 = 0.9375f;
        messageSprite = new TexturedQuad(messageX, messageY, messageWidth, messageHeight, u, v, u2, v2);
    }

    /**
     * Flash fading runs in every state; states 0 and 7 advance nothing else, so the game waits for
     * touch input or for the finish handler.
     */
    public void update(long delta) {
        advanceFlash(delta);
        switch (state) {
            case 1:
                advanceDeal(delta);
                break;
            case 2:
                advanceDeckDiscard(delta);
                break;
            case 3:
                advanceSettle(delta);
                break;
            case 4:
                advanceSwap(delta);
                break;
            case 5:
                advanceBoardDiscard(delta);
                break;
            case 6:
                advanceEndTimer(delta);
                break;
            default:
                break;
        }
    }

    /**
     * The leading int written by save is read and ignored. A saved finished game restarts on an
     * empty board and reads nothing more. Otherwise every field is read in save's order, discard
     * entries only up to discardCount and flash data only if flashing was saved. In-flight deal,
     * discard and swap states become idle; their effect only lands when the animation completes,
     * so the board stays as saved. The quiet rescore at the end replaces the saved score and
     * clears flashing.
     */
    public void load(DataInputStream input) throws IOException {
        touching = false;
        input.readInt();
        state = input.readInt();
        if (state == 7) {
            state = 0;
            reset();
        } else {
            int i;
            score = input.readInt();
            selectedSlot = input.readInt();
            placedCount = input.readInt();
            discardCount = input.readInt();
            for (i = 0; i < 25; i++) {
                board[i] = input.readInt();
            }
            for (i = 0; i < discardCount; i++) {
                discardPile[i] = input.readInt();
            }
            fromSlot = input.readInt();
            toSlot = input.readInt();
            swapFromX = input.readFloat();
            swapFromY = input.readFloat();
            swapToX = input.readFloat();
            swapToY = input.readFloat();
            animStartX = input.readFloat();
            animStartY = input.readFloat();
            flashing = input.readBoolean();
            if (flashing) {
                for (i = 0; i < 10; i++) {
                    highlightedLines[i] = input.readBoolean();
                }
                flashElapsed = input.readLong();
            }
            swapDuration = input.readLong();
            animDuration = input.readLong();
            animElapsed = input.readLong();
            deck.load(input);
            undoStack.load(input);
            if (state == 1 || state == 2 || state == 5 || state == 4) {
                state = 0;
            }
            updateScores(true);
        }
    }

    /**
     * Field order must match load exactly; the pile writes only its filled entries, and highlight
     * flags and flash time only while flashing.
     */
    public void save(DataOutputStream output) throws IOException {
        output.writeInt(1);
        output.writeInt(state);
        output.writeInt(score);
        output.writeInt(selectedSlot);
        output.writeInt(placedCount);
        output.writeInt(discardCount);
        for (int i = 0; i < 25; i++) {
            output.writeInt(board[i]);
        }
        for (int i = 0; i < discardCount; i++) {
            output.writeInt(discardPile[i]);
        }
        output.writeInt(fromSlot);
        output.writeInt(toSlot);
        output.writeFloat(swapFromX);
        output.writeFloat(swapFromY);
        output.writeFloat(swapToX);
        output.writeFloat(swapToY);
        output.writeFloat(animStartX);
        output.writeFloat(animStartY);
        output.writeBoolean(flashing);
        if (flashing) {
            for (int i = 0; i < 10; i++) {
                output.writeBoolean(highlightedLines[i]);
            }
            output.writeLong(flashElapsed);
        }
        output.writeLong(swapDuration);
        output.writeLong(animDuration);
        output.writeLong(animElapsed);
        deck.save(output);
        undoStack.save(output);
    }

    /**
     * Back to front: deck, pile or submit button, undo button, end fade, line scores, grid
     * placeholders, resting cards, flash frames, then the one moving card for the current state,
     * so it is drawn over the grid.
     */
    public void draw(GL10 gl) {
        drawDeck(gl);
        drawGameStatus(gl);
        if (undoStack.hasActions()) {
            undoTexture.bind();
            undoSprite.draw(gl);
        }
        if (state == 6 || state == 7) {
            drawBackgroundFade(gl);
        }
        drawScores(gl);
        drawBoard(gl);
        drawCards(gl);
        drawFlashLines(gl);
        if (state == 1) {
            drawDealingCard(gl);
        } else if (state == 2) {
            drawDeckDiscard(gl);
        } else if (state == 5) {
            drawBoardDiscard(gl);
        } else if (state == 3) {
            drawSlideIn(gl);
        } else if (state == 4) {
            drawSwap(gl);
        } else if (state == 0) {
            drawHighlightedSlot(gl);
            drawDragged(gl);
        }
    }

    /**
     * Starts the 2500-unit fade; update then counts it down and sends the finish message.
     */
    public void startFinish() {
        animElapsed = 0;
        state = 6;
    }

    /**
     * Touches are ignored unless idle. The board comes first, then the undo button, then the deck;
     * only when the board is full does the message button react, and the discard pile is only
     * reachable before that.
     */
    public void onTouchDown(float x, float y) {
        hoverSlot = -1;
        if (state == 0) {
            hoverDiscard = false;
            if (isOnBoard(x, y)) {
                handleBoardTouch(x, y);
            } else if (undoStack.hasActions() &&
                    isOnUndoButton(x, y)) {
                // The undo button acts only while the history is non-empty; draw shows it under
                // the same condition.
                undo();
            } else if (isOnDeck(x, y)) {
                touching = true;
                dragStarted = false;
                touchPoint.x = x;
                touchPoint.y = y;
                touchX = x;
                touchY = y;
            } else if (isBoardFull()) {
                if (isOnMessage(x, y)) {
                    messageHandler.sendEmptyMessage(0);
                }
            } else if (isOnDiscardPile(x, y)) {
                moveToDiscard();
            }
        }
    }

    public int getScore() {
        return score;
    }

    /**
     * Uses the last tracked point, not x and y: for a tap with no move that is the touch-down
     * point, so a tap on the deck or on the selected card changes nothing. A drop onto another
     * slot swaps with the selection immediately, with no animation. A deck card dropped on an
     * empty slot is placed and goes through the settle phase. A drop on the pile discards the
     * board card or the deck card while there is room.
     */
    public void onTouchUp(float x, float y) {
        boolean action = true;
        hoverSlot = -1;
        if (touching) {
            touching = false;
            if (isOnBoard(touchX, touchY)) {
                int slot = slotAt(touchX, touchY);
                if (isEnabled() && selectedSlot != -1 && slot != selectedSlot) {
                    undoStack.pushSwap(selectedSlot, slot);
                    int temp = board[slot];
                    board[slot] = board[selectedSlot];
                    board[selectedSlot] = temp;
                    selectedSlot = -1;
                    refresh();
                } else if (isEmpty(slot)) {
                    board[slot] = deck.current();
                    undoStack.pushPlacement(slot);
                    selectedSlot = -1;
                    deck.advance();
                    animElapsed = 0;
                    state = 3;
                    playClickSound();
                    placedCount++;
                    refresh();
                } else {
                    // Dropping the deck card on an occupied slot, or the selected card back on
                    // itself, is not an action.
                    action = false;
                }
            } else if (isOnDiscardPile(touchX, touchY) && discardCount < maxDiscards) {
                if (isEnabled() && selectedSlot != -1) {
                    undoStack.pushBoardDiscard(selectedSlot);
                    discardPile[discardCount] = board[selectedSlot];
                    playClickSound();
                    discardCount++;
                    placedCount--;
                    board[selectedSlot] = -1;
                    selectedSlot = -1;
                    state = 0;
                    refresh();
                } else {
                    undoStack.pushDeckDiscard();
                    discardPile[discardCount] = deck.current();
                    selectedSlot = -1;
                    playClickSound();
                    discardCount++;
                    deck.advance();
                    state = 3;
                    animElapsed = 0;
                }
                refresh();
            } else {
                action = false;
            }
            // A drag that ends without an action drops the selection, while a plain tap keeps it
            // for a later tap on a slot or the pile.
            if (isEnabled() && !action && dragStarted && selectedSlot != -1) {
                selectedSlot = -1;
            }
        }
    }

    /**
     * Until the drag threshold of half a card width is passed, for example 60 for a card 120 wide,
     * only the tracked point moves. After that, an empty slot under the finger becomes the drop
     * target and an occupied one the hover outline, and the discard stack is outlined only while
     * it still has room.
     */
    public void onTouchMove(float x, float y) {
        if (touching) {
            touchX = x;
            touchY = y;
            if (!dragStarted) {
                float distance = Interpolator.distance(
                        touchPoint.x, touchPoint.y, x, y);
                if (distance < cardRenderer.width / 2) {
                    return;
                } else {
                    dragStarted = true;
                }
            }
            if (isOnBoard(x, y)) {
                int slot = slotAt(x, y);
                if (isEmpty(slot)) {
                    hoverSlot = -1;
                    dropSlot = slot;
                    hoverEmpty = true;
                } else {
                    hoverSlot = slot;
                    hoverEmpty = false;
                }
            } else {
                hoverSlot = -1;
                hoverEmpty = false;
            }
            if (isOnDiscardStack(x, y)) {
                hoverDiscard = discardCount < maxDiscards;
            } else {
                hoverDiscard = false;
            }
        }
    }
}
