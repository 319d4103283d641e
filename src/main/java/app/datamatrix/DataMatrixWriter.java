/*
 * Encodes a string as a Data Matrix symbol through a fixed pipeline. HighLevelEncoder turns the
 * text into codewords, and SymbolInfo.lookup picks a symbol size for that many codewords and the
 * requested shape. ErrorCorrection then appends its codewords, and Placement lays the bits into
 * the data area. Finally placeCodewords wraps each data region in its border rows and columns. The
 * returned matrix has one cell per module; width and height are only checked for being
 * non-negative.
 */
package app.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.util.Map;

import support.NotifyHelper;
import bytematrix.ByteMatrix;
import zxingcommon.BitMatrix;
import datamatrixencoder.ErrorCorrection;
import datamatrixencoder.HighLevelEncoder;
import datamatrixencoder.Placement;
import datamatrixencoder.SymbolInfo;
import datamatrixencoder.SymbolShape;

public final class DataMatrixWriter implements Writer {

    /**
     * Copies cells equal to 1 into set bits; every other cell value stays clear.
     */
    private static BitMatrix toBitMatrix(ByteMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        BitMatrix output = new BitMatrix(width, height);
        output.clear();

        for(int x = 0; x < width; ++x) {
            for(int y = 0; y < height; ++y) {
                if (matrix.get(x, y) == 1) {
                    output.set(x, y);
                }
            }
        }

        return output;
    }

    /**
     * Builds the full symbol row by row from the data-only bit grid. Each data region gets an
     * alternating dark/light row above it, a solid dark column on its left, a right column that is
     * dark on even data rows, and a solid dark row below it. Example: a 10×10 symbol with one 8×8
     * region yields an alternating row 0, rows 1 to 8 of 1 + 8 + 1 cells each, and a solid row 9.
     */
    private static BitMatrix placeCodewords(Placement placement, SymbolInfo symbolInfo) {
        int dataWidth = symbolInfo.getDataWidth();
        int dataHeight = symbolInfo.getDataHeight();
        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());
        int matrixY = 0;
        
        for (int y = 0; y < dataHeight; ++y) {
            int matrixX;
            // matrixY runs ahead of y by two rows for every region already passed, since each
            // region adds one top and one bottom border row.
            if (y % symbolInfo.regionHeight == 0) {
                matrixX = 0;
                
                for (int x = 0; x < symbolInfo.getSymbolWidth(); ++x) {
                    matrix.set(matrixX, matrixY, x % 2 == 0);
                    ++matrixX;
                }
                
                ++matrixY;
            }
            
            matrixX = 0;
            
            for (int x = 0; x < dataWidth; ++x) {
                if (x % symbolInfo.regionWidth == 0) {
                    matrix.set(matrixX, matrixY, true);
                    ++matrixX;
                }
                
                matrix.set(matrixX, matrixY, placement.getBit(x, y));
                ++matrixX;
                if (x % symbolInfo.regionWidth == symbolInfo.regionWidth - 1) {
                    matrix.set(matrixX, matrixY, y % 2 == 0);
                    ++matrixX;
                }
            }
            
            ++matrixY;
            if (y % symbolInfo.regionHeight == symbolInfo.regionHeight - 1) {
                matrixX = 0;
                
                for (int x = 0; x < symbolInfo.getSymbolWidth(); ++x) {
                    matrix.set(matrixX, matrixY, true);
                    ++matrixX;
                }
                
                ++matrixY;
            }
        }
        
        return toBitMatrix(matrix);
    }
    
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }else if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }else if (width >= 0 && height >= 0) {
            SymbolShape shape = SymbolShape.FORCE_NONE;
            if (hints != null) {
                SymbolShape requestedShape = (SymbolShape) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
                if (requestedShape != null) {
                    shape = requestedShape;
                }
                
                // size hints are read but not applied
                NotifyHelper.checkValue(hints.get(EncodeHintType.MIN_SIZE));
                NotifyHelper.checkValue(hints.get(EncodeHintType.MAX_SIZE));
            }
            // contents is reused for each stage: first the high-level codewords, then those
            // codewords with error correction appended.
            contents = HighLevelEncoder.encodeHighLevel(contents, shape, null, null);
            SymbolInfo symbolInfo = SymbolInfo.lookup(contents.length(), shape, null, null, true);
            contents = ErrorCorrection.encode(contents, symbolInfo);
            Placement placement = new Placement(contents, symbolInfo.getDataWidth(), symbolInfo.getDataHeight());
            placement.layout();
            return placeCodewords(placement, symbolInfo);
        } else {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

    }
}
