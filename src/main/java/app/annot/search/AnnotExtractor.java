/*
 * Reads the annotations of the document held by a view control and sends them through an RxJava
 * emitter, one list per page. subscribe first gets a page iterator under a short read lock. For
 * each page it builds a Page, fetches that page's annotations and converts each one with
 * Utils.createAnnotEntry, taking and releasing the read lock around every step, so no lock is held
 * while onNext runs. It checks emitter.isDisposed() before each page and each annotation and stops
 * early.
 */
package app.annot.search;

import com.soldebex.common.PDFNetException;
import com.soldebex.common.PDFNetIterator;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.PageIterator;
import com.soldebex.pdf.TextExtractor;

import app.common.util.Utils;

import app.ui.AnnotList;

import app.viewer.support.ErrorReporter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the document page by page and passes each page's converted entries to emitter.onNext as one
 * list.
 */
public final class AnnotExtractor implements ObservableOnSubscribe<List<AnnotList.Entry>> {

    /**
     * Shared view control whose document read lock guards every document access in subscribe.
     */
    public final PDFViewCtrl viewCtrl;

    public AnnotExtractor(PDFViewCtrl ctrl) {
        viewCtrl = ctrl;
    }

    @Override
    public void subscribe(ObservableEmitter<List<AnnotList.Entry>> emitter) {
        // With no view control there is nothing to read, so emitter.onComplete() is called at once.
        if (viewCtrl == null) {
            emitter.onComplete();
            return;
        }

        try {
            PageIterator iterator = null;
            // Set to true only after docLockRead returns, so the finally block unlocks only a lock
            // that was actually taken; the same flag is reset and reused for each later locked
            // step.
            boolean docLocked = false;

            try {
                viewCtrl.docLockRead();
                docLocked = true;

                PDFDoc doc = viewCtrl.getDoc();
                // If the document is null the iterator stays null, the page loop is skipped and
                // the stream just completes.
                if (doc != null) {
                    iterator = doc.h(1);
                }
            } catch (Exception ex) {
                ErrorReporter.getInstance().reportException(ex);
            } finally {
                if (docLocked) {
                    viewCtrl.docUnlockRead();
                }
            }

            if (iterator != null) {
                TextExtractor txt = new TextExtractor();
                // Counts pages as they are visited; it is incremented before use, so the first
                // page's annotations are requested with 1, the second with 2.
                int pageIndex = 0;

                while (iterator.hasNext() || viewCtrl == null) {
                    if (emitter.isDisposed()) {
                        emitter.onComplete();
                        return;
                    }

                    Page page = null;
                    // A fresh list for each page, so each onNext carries only that page's entries.
                    List<AnnotList.Entry> conv = new ArrayList<>();
                    pageIndex++;

                    docLocked = false;
                    try {
                        viewCtrl.docLockRead();
                        docLocked = true;

                        page = new Page(PDFNetIterator.NextD(iterator.c),
                                iterator.d);
                    } catch (Exception e) {
                        ErrorReporter.getInstance().reportException(e);
                    } finally {
                        if (docLocked) {
                            viewCtrl.docUnlockRead();
                        }
                    }

                    // A page that could not be built, or fails this check, gets no onNext at all;
                    // a page whose annotations all fail to convert still emits an empty list.
                    if (page != null && page.o()) {
                        // Stays empty if the lookup below throws, so that page emits an empty
                        // list.
                        List<Annot> annots = new ArrayList<>();

                        docLocked = false;
                        try {
                            viewCtrl.docLockRead();
                            docLocked = true;

                            annots = viewCtrl.getAnnotationsOnPage(pageIndex);

                        } catch (Exception e) {
                            ErrorReporter.getInstance().reportException(e);
                        } finally {
                            if (docLocked) {
                                viewCtrl.docUnlockRead();
                            }
                        }

                        for (Annot annot: annots) {
                            if (emitter.isDisposed() || viewCtrl == null) {
                                emitter.onComplete();
                                return;
                            }

                            docLocked = false;
                            // An annotation whose conversion throws PDFNetException is skipped and
                            // the rest of the page carries on; other exceptions still release the
                            // lock and then reach the outer catch.
                            try {
                                viewCtrl.docLockRead();
                                docLocked = true;

                                AnnotList.Entry item = Utils.createAnnotEntry(annot, page, txt);
                                // createAnnotEntry may return null, and that annotation is then
                                // left out.
                                if (item != null) {
                                    conv.add(item);
                                }
                            } catch (PDFNetException e) {
                                //ignore
                            } finally {
                                if (docLocked) {
                                    viewCtrl.docUnlockRead();
                                }
                            }
                        }

                        emitter.onNext(conv);
                    }
                }
            }
        } catch (Exception e) {
            // Failures outside the per-step catches are reported and then passed downstream
            // through onError.
            ErrorReporter.getInstance().reportException(e);
            emitter.onError(e);
        } finally {
            emitter.onComplete();
        }
    }
}
