/*
 * Lays out the saved-files panel and its button area again on the event thread after a button is
 * added. buttonPanel is non-null because this task is queued only after it is created.
 */
package jalrodex;

final class SavedFilesRevalidateTask
implements Runnable
{
    private SavedFilesPanel savedFilesPanel;

    SavedFilesRevalidateTask(SavedFilesPanel savedFilesPanel)
    {
        this.savedFilesPanel = savedFilesPanel;
    }
    public final void run()
    {
        savedFilesPanel.invalidate();
        savedFilesPanel.validate();
        savedFilesPanel.revalidate();
        savedFilesPanel.buttonPanel.invalidate();
        savedFilesPanel.buttonPanel.validate();
        savedFilesPanel.buttonPanel.revalidate();
    }
}
