package qrcode.detector;

import com.dcloud.zxing2.NotFoundException;
import com.dcloud.zxing2.ResultPoint;

import qrcode.common.BitMatrix;

/**
 * <p>Grows a box from an initial position until none of its borders contains a
 * black point, then locates the four corner points of the enclosed region.</p>
 */
public final class Detector {
  private final BitMatrix image;
  private final int top, left, bottom, right;
  private final int width, height;

  public Detector(BitMatrix image) throws NotFoundException {
	// Starts from a 10-pixel box at the image centre.
	this(image, 10, image.getWidth()/2, image.getHeight()/2);
  }

  public Detector(BitMatrix image, int initSize, int x, int y) throws NotFoundException {
    this.image = image;
    height = image.getHeight();
    width = image.getWidth();
    // E.g. initSize 10 at (50,40) gives left 45, right 55, top 35, bottom 45. The box must fit
    // inside the image, or construction throws.
    int halfsize = initSize/2;
    left = x - halfsize;
    right = x + halfsize;
    top = y - halfsize;
    bottom = y + halfsize;

    if (top < 0 || left < 0 || bottom >= height || right >= width) {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
   * <p>Detects the four corners of the region.</p>
   *
   * @throws NotFoundException if no QR Code can be found
   */
  public ResultPoint[] detect() throws NotFoundException {
	int left = this.left;
	int right = this.right;
	int top = this.top;
	int bottom = this.bottom;

	boolean sizeExceeded = false;
	boolean blackOnBorder = true;
	boolean anyBlackOnBorder = false;
	boolean blackOnRight = false;
	boolean blackOnBottom = false;
	boolean blackOnLeft = false;
	boolean blackOnTop = false;

	// Push each border outward while it still contains a black point
	while (blackOnBorder) {
		blackOnBorder = false;

		// right border
		boolean rightHasBlack = true;
		// Until black is first met, the side steps outward over white. After that it moves only
		// while the line holds black, stopping at the first all-white line.
		while ((rightHasBlack || !blackOnRight) && right < width) {
			rightHasBlack = hasBlackInRange(top, bottom, right, false);
			if (rightHasBlack) {
				right++;
				blackOnRight = true;
				blackOnBorder = true;
			} else if (!blackOnRight) {
				right++;
			}
		}
		// Reaching an image edge means the region is not enclosed, so detection fails.
		if (right >= width) {
			sizeExceeded = true;
			break;
		}

		// bottom border
		boolean bottomHasBlack = true;
		while ((bottomHasBlack || !blackOnBottom) && bottom < height) {
			bottomHasBlack = hasBlackInRange(left, right, bottom, true);
			if (bottomHasBlack) {
				bottom++;
				blackOnBottom = true;
				blackOnBorder = true;
			} else if (!blackOnBottom) {
				bottom++;
			}
		}
		if (bottom >= height) {
			sizeExceeded = true;
			break;
		}

		// left border
		boolean leftHasBlack = true;
		while ((leftHasBlack || !blackOnLeft) && left >= 0) {
			leftHasBlack = hasBlackInRange(top, bottom, left, false);
			if (leftHasBlack) {
				left--;
				blackOnLeft = true;
				blackOnBorder = true;
			} else if (!blackOnLeft) {
				left--;
			}
		}
		if (left < 0) {
			sizeExceeded = true;
			break;
		}

		// top border
		boolean topHasBlack = true;
		while ((topHasBlack || !blackOnTop) && top >= 0) {
			topHasBlack = hasBlackInRange(left, right, top, true);
			if (topHasBlack) {
				top--;
				blackOnBorder = true;
				blackOnTop = true;
			} else if (!blackOnTop) {
				top--;
			}
		}
		if (top < 0) {
			sizeExceeded = true;
			break;
		}

		if (blackOnBorder) {
			anyBlackOnBorder = true;
		}
	}

	// Also fails when no border ever held black.
	if (sizeExceeded || !anyBlackOnBorder) {
		throw NotFoundException.getNotFoundInstance();
	}

	ResultPoint bottomLeft = null, topLeft = null, bottomRight = null, topRight = null;
	// Each corner is probed along diagonals of growing length i, up to the box width.
	int length = right - left;
	// Find a black point in the bottomLeft corner
	for (int i = 1; i < length; i++) {
		bottomLeft = findBlackPoint( left,  bottom - i, left + i, bottom);
		if (bottomLeft != null) break;
	}
	if (bottomLeft == null) {
		throw NotFoundException.getNotFoundInstance();
	}
	// Find a black point in the topLeft corner
	for (int i = 1; i < length; i++) {
		topLeft = findBlackPoint(left, top + i, left + i, top);
		if (topLeft != null) break;
	}
	if (topLeft == null) {
		throw NotFoundException.getNotFoundInstance();
	}
	// Find a black point in the topRight corner
	for (int i = 1; i < length; i++) {
		topRight = findBlackPoint( right, top + i,  right - i, top);
		if (topRight != null) break;
	}
	if (topRight == null) {
		throw NotFoundException.getNotFoundInstance();
	}
	// Find a black point in the bottomRight corner
	for (int i = 1; i < length; i++) {
		bottomRight = findBlackPoint( right, bottom - i, right - i, bottom);
		if (bottomRight != null) break;
	}
	if (bottomRight == null) {
		throw NotFoundException.getNotFoundInstance();
	}

	return adjustCorners(bottomRight, bottomLeft, topRight, topLeft);
  }

  /**
   * Shifts each corner by one pixel and orders the result; the direction of the
   * shift depends on whether the first point lies in the left half of the image.
   */
  private ResultPoint[] adjustCorners(ResultPoint c1, ResultPoint c2, ResultPoint c3, ResultPoint c4) {
    float x1 = c1.getX(),
    y1 = c1.getY(),
    x2 = c2.getX(),
    y2 = c2.getY(),
    x3 = c3.getX(),
    y3 = c3.getY(),
    x4 = c4.getX(),
    y4 = c4.getY();
    ResultPoint[] pointF;
	// Order returned is topLeft, bottomLeft, topRight, bottomRight for the call in detect. The
	// shift direction depends on bottomRight's x against half the image width.
	boolean isLeft = x1 < width / 2.0f;
	if (isLeft) {
		x1++;
		y1--;
		x2++;
		y2++;
		x3--;
		y3--;
		x4--;
		y4++;
		pointF = new ResultPoint[]{new ResultPoint(x4, y4), new ResultPoint(x2, y2), new ResultPoint(x3, y3), new ResultPoint(x1, y1)};
	} else {
		x1--;
		y1--;
		x2++;
		y2--;
		x3--;
		y3++;
		x4++;
		y4++;
		pointF = new ResultPoint[]{new ResultPoint(x4, y4), new ResultPoint(x2, y2), new ResultPoint(x3, y3), new ResultPoint(x1, y1)};
	}
    return pointF;
  }

  /**
   * Both ends are inclusive; horizontal scans x along row fixed.
   */
  private boolean hasBlackInRange(int start, int end, int fixed,boolean horizontal) {
    BitMatrix image = this.image;
    if (horizontal) {
    	for (int i = start; i <= end; i++) {
            if (image.get(i, fixed)) {
              return true;
            }
          }
    } else {
        for (int i = start; i <= end; i++) {
            if (image.get(fixed, i)) {
              return true;
            }
          }
    }
    return false;
  }

  /**
   * Walks the segment from the start point towards the end point and returns the
   * first black point on it, or null if there is none.
   */
  private ResultPoint findBlackPoint(float startX,
									   float startY,
									   float endX,
									   float endY) {
	// The endpoint itself is never tested. E.g. (0,10) to (10,0) gives length 14, about 0.71 px
	// per step on each axis.
	int length = MathUtils.round(MathUtils.distance(startX,startY,endX,endY));
    float dx = (endX - startX) / length;
    float dy = (endY - startY) / length;

    BitMatrix image = this.image;
    for (int i = 0; i < length; i++) {
      int x = MathUtils.round(startX + i * dx);
      int y = MathUtils.round(startY + i * dy);
      if (image.get(x, y)) {
        return new ResultPoint(x, y);
      }
    }

    return null;
  }
}
