package net.dravevan.common.ui.widget;

import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Upload;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import net.dravevan.common.ui.Css;

import org.vaadin.viritin.layouts.MCssLayout;

/**
 * Uploads one file into memory. Its field holds the file's content, for a binder; a file larger
 * than the maximum size is refused with the maximum size text.
 */
public class UploadWidget extends MCssLayout {

    private static final long serialVersionUID = -7796860575522342553L;

    private final UploadField uploadField = new UploadField();

    private long maxFileSize = Long.MAX_VALUE;

    private String maxFileSizeText = "The file is too large";

    public UploadWidget() {
        super();
        addStyleName(Css.UPLOAD_CONTAINER);
        add(uploadField);
    }

    public UploadField getUploadField() {
        return uploadField;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMaxFileSizeText(String maxFileSizeText) {
        this.maxFileSizeText = maxFileSizeText;
    }

    public boolean isUploading() {
        return uploadField.upload.isUploading();
    }

    /**
     * Whether the uploaded file's name ends with the given extension, ignoring case.
     */
    public boolean matchFileType(String extension) {
        return uploadField.fileName != null
                && uploadField.fileName.toLowerCase(Locale.ROOT).endsWith(extension.toLowerCase(Locale.ROOT));
    }

    public void clear() {
        uploadField.clear();
    }

    @Override
    public void setWidth(float width, Unit unit) {
        super.setWidth(width, unit);
        if (uploadField != null) {
            uploadField.setWidth(width < 0 ? -1 : 100, width < 0 ? Unit.PIXELS : Unit.PERCENTAGE);
        }
    }

    /**
     * The field: an upload button and the content of the last file uploaded.
     */
    public class UploadField extends CustomField<byte[]> {

        private static final long serialVersionUID = 2183186815893809633L;

        private final Upload upload = new Upload();

        private byte[] content;

        private String fileName;

        private ByteArrayOutputStream buffer;

        private boolean tooLarge;

        UploadField() {
            super();
            upload.setImmediateMode(true);
            upload.setButtonCaption("Upload file");
            upload.setReceiver((name, mimeType) -> {
                buffer = new ByteArrayOutputStream();
                return buffer;
            });
            upload.addStartedListener(event -> {
                tooLarge = event.getContentLength() > maxFileSize;
                if (tooLarge) {
                    upload.interruptUpload();
                }
            });
            upload.addProgressListener((readBytes, contentLength) -> {
                if (readBytes > maxFileSize && !tooLarge) {
                    tooLarge = true;
                    upload.interruptUpload();
                }
            });
            upload.addFailedListener(event -> {
                if (tooLarge) {
                    Notification.show(maxFileSizeText, Notification.Type.WARNING_MESSAGE);
                }
            });
            upload.addSucceededListener(event -> {
                fileName = event.getFilename();
                upload.setButtonCaption(fileName);
                setValue(buffer.toByteArray(), true);
            });
        }

        @Override
        protected Component initContent() {
            return upload;
        }

        @Override
        public byte[] getValue() {
            return content;
        }

        @Override
        protected void doSetValue(byte[] value) {
            content = value;
            if (value == null) {
                fileName = null;
                upload.setButtonCaption("Upload file");
            }
        }
    }
}
