package app.norvator.tv.norvator.ds.models.listeners;

/** A programme shown with its progress has ended (its locId). */
public interface ProgramFinishListener {
    void onProgramFinished(String programId);
}
