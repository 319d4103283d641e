/*
 * Decodes a Data Matrix symbol from a binarized image into a ZXing Result. When the PURE_BARCODE
 * hint is present, the image is assumed to hold only the symbol, and its modules are sampled
 * directly on a grid. Otherwise ZXing's Detector locates the symbol and supplies its corner
 * points. Either way the sampled bits go to the Decoder, and its byte segments and
 * error-correction level are copied into the result's metadata when they are non-null.
 */
package app.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.List;
import java.util.Map;

import zxingcommon.BitMatrix;
import zxingcommon.DecoderResult;
import zxingcommon.DetectorResult;

import datamatrixdecoder.Decoder;

public final class DataMatrixReader implements Reader {
    /**
     * Shared empty point array for the pure-barcode path, which has no located corners to report.
     */
    private static final ResultPoint[] noPoints = new ResultPoint[0];
    private final Decoder decoder = new Decoder();
    
    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        return this.decode(image, (Map)null);
    }
    
    @Override
    public Result decode(BinaryBitmap image, Map hints) throws NotFoundException, ChecksumException, FormatException {
        ResultPoint[] points;
        DecoderResult decoderResult;
        // Only the presence of the hint key matters; its value is never read.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = extractPureBits(image.getBlackMatrix());
            decoderResult = this.decoder.decode(bits);
            points = noPoints;
        }else {
            DetectorResult detectorResult = (new com.google.zxing.datamatrix.detector.Detector(image.getBlackMatrix())).detect();
            decoderResult = this.decoder.decode(detectorResult.getBits());
            points = detectorResult.getPoints();
        }
        
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.DATA_MATRIX);
        List byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        
        return result;
    }
    
    @Override
    public void reset() {
    }
    
    /**
     * Expects the image to hold nothing but the symbol, because the grid is bounded by the first
     * and last dark pixels. Throws NotFoundException when there are no dark pixels or the span is
     * narrower than one module.
     */
    private static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {
        int[] topLeft = image.getTopLeftOnBit();
        int[] bottomRight = image.getBottomRightOnBit();
        if (topLeft != null && bottomRight != null) {
            int moduleSize = detectModuleSize(topLeft, image);
            int top = topLeft[1];
            int bottom = bottomRight[1];
            int left = topLeft[0];
            int right = bottomRight[0];
            // Example: a dark span from (10,10) to (109,109) with a module size of 10 gives (109 -
            // 10 + 1) / 10 = 10 modules each way, sampled at 15, 25, …, 105. Integer division
            // drops any partial module at the right or bottom edge.
            int matrixWidth = (right - left + 1) / moduleSize;
            int matrixHeight = (bottom - top + 1) / moduleSize;
            if (matrixWidth > 0 && matrixHeight > 0) {
                // sample each module at its center
                top += moduleSize / 2;
                left += moduleSize / 2;
                BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
                
                for(int y = 0; y < matrixHeight; ++y) {
                    int sampleY = top + y * moduleSize;
                    
                    for(int x = 0; x < matrixWidth; ++x) {
                        if (image.get(left + x * moduleSize, sampleY)) {
                            bits.set(x, y);
                        }
                    }
                }
                
                return bits;
            }else {
                throw NotFoundException.getNotFoundInstance();
            }
        }else {
            throw NotFoundException.getNotFoundInstance();
        }
    }
    
    /**
     * Measures one module as the length of the dark run going right from the top-left dark pixel.
     * The top edge alternates dark and light starting with dark, as placeCodewords in
     * DataMatrixWriter draws it, so that first run spans a single module.
     */
    private static int detectModuleSize(int[] topLeft, BitMatrix image) throws NotFoundException {
        int width = image.getWidth();
        int x = topLeft[0];
        
        for(int y = topLeft[1]; x < width && image.get(x, y); ++x) {
        }
        
        // A run that reaches the image's right edge, or one of zero length, throws
        // NotFoundException instead of yielding a size.
        if (x == width) {
            throw NotFoundException.getNotFoundInstance();
        }else {
            int moduleSize = x - topLeft[0];
            if (moduleSize == 0) {
                throw NotFoundException.getNotFoundInstance();
            }else {
                return moduleSize;
            }
        }
    }
}
