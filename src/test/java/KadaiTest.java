/*
 * Drives the calculator end to end: each test builds a fresh Kadai on a real Stage, presses keys
 * by firing its buttons, and reads back the text field and label. All scene access goes through
 * fx, which queues work on the JavaFX thread and blocks the test until it finishes, so the
 * assertions inside those lambdas also run on that thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

//Kadai を本物の Stage で起動し、ボタンとメニューを fire() で操作するテスト
class KadaiTest {
  private Stage stage;

  @BeforeAll
  static void startToolkit() {
    // Without this, closing the last window in closeApp would shut the toolkit down and leave
    // later tests with no FX thread to run on.
    Platform.setImplicitExit(false);
    // startup may run only once per JVM, so it sits in BeforeAll rather than BeforeEach.
    Platform.startup(() -> { });
  }

  @BeforeEach
  void startApp() throws Exception {
    stage = fx(() -> {
      Stage s = new Stage();
      new Kadai().start(s);
      return s;
    });
  }

  @AfterEach
  void closeApp() throws Exception {
    fx(() -> {
      stage.close();
      return null;
    });
  }

  private static <T> T fx(Callable<T> work) throws Exception {
    FutureTask<T> task = new FutureTask<>(work);
    Platform.runLater(task);
    // A hang fails after ten seconds with TimeoutException, and an exception or failed assertion
    // inside work comes back wrapped in ExecutionException, which fails the test.
    return task.get(10, TimeUnit.SECONDS);
  }

  //VBox の中身はメニューバー、ラベル、テキストフィールド、グリッドの順
  private Node part(int index) {
    return ((VBox) stage.getScene().getRoot()).getChildren().get(index);
  }

  private Button key(String id) {
    // Each key's id is its one-character label, which lets press map a character straight to a
    // button; an unknown id fails the test.
    for (Node n : ((GridPane) part(3)).getChildren()) {
      if (id.equals(n.getId())) {
        return (Button) n;
      }
    }
    throw new AssertionError("no key " + id);
  }

  //キーを1文字ずつ押して、テキストフィールドの内容を返す
  private String press(String keys) throws Exception {
    return fx(() -> {
      for (char c : keys.toCharArray()) {
        // An empty keys string fires nothing, so press("") just reads the current display.
        key("" + c).fire();
      }
      return ((TextField) part(2)).getText();
    });
  }

  private String label() throws Exception {
    return fx(() -> ((Label) part(1)).getText());
  }

  private void assertFaces(String fileName) throws Exception {
    fx(() -> {
      GridPane gp = (GridPane) part(3);
      assertEquals(16, gp.getChildren().size());
      for (int i = 0; i < 16; i++) {
        ImageView view = (ImageView) ((Button) gp.getChildren().get(i)).getGraphic();
        // The greedy pattern strips everything up to the last slash, leaving only the image file
        // name.
        assertEquals(fileName, view.getImage().getUrl().replaceAll(".*/", ""));
        // Each key shows a 50 by 50 tile of a 4 by 4 sheet, at column i % 4 and row i / 4; for
        // example, i = 6 gives x 100 and y 50.
        assertEquals(new Rectangle2D(50 * (i % 4), 50 * (i / 4), 50, 50), view.getViewport());
      }
      return null;
    });
  }

  @Test
  void startOpensTheWindow() throws Exception {
    assertEquals("簡易電卓アプリ", stage.getTitle());
    assertEquals("0", press(""));
    assertEquals("", label());
    String ids = fx(() -> {
      StringBuilder sb = new StringBuilder();
      for (Node n : ((GridPane) part(3)).getChildren()) {
        sb.append(n.getId());
      }
      return sb.toString();
    });
    // Grid children come row by row, four keys to a row.
    assertEquals("012C345+678-9=/*", ids);
    assertFaces("calcB.png");
  }

  @Test
  void calculates() throws Exception {
    assertEquals("12 + 3 = 15", press("12+3="));
    //intに収まらない桁は受け付けず、それまでの数で計算を続ける
    assertEquals("桁数が多すぎます", press("C21474836479"));
    assertEquals("桁数が多すぎます", press("+9999999999"));
    // The operands kept are 2147483647 and 999999999, and their sum exceeds the int range.
    assertEquals("2147483647 + 999999999 = エラー", press("="));
  }

  @Test
  void calculatesWithTheOtherOperators() throws Exception {
    assertEquals("9 - 14 = -5", press("9-14="));
    assertEquals("6 * 7 = 42", press("C6*7="));
    assertEquals("7 / 2 = 3", press("C7/2="));
    assertEquals("6 / 0 = エラー", press("C6/0="));
    // The product, ten to the tenth, does not fit in an int.
    assertEquals("100000 * 100000 = エラー", press("C100000*100000="));
  }

  @Test
  void clearKeyResetsAndKeepsTheLastCalculation() throws Exception {
    assertEquals("0", press("12+3=C"));
    assertEquals("12 + 3 = 15", label());
    assertEquals("5 + 1 = 6", press("5+1="));
  }

  @Test
  void clearMenuItemResetsLikeTheClearKey() throws Exception {
    press("8*2=");
    fx(() -> {
      // The clear item is the first entry of a key's context menu.
      key("5").getContextMenu().getItems().get(0).fire();
      return null;
    });
    assertEquals("0", press(""));
    assertEquals("8 * 2 = 16", label());
  }

  @Test
  void colourMenuChangesEveryButtonFace() throws Exception {
    fx(() -> {
      for (MenuItem item : ((MenuBar) part(0)).getMenus().get(0).getItems()) {
        if (item.getText().equals("赤")) {
          item.fire();
        }
      }
      return null;
    });
    assertFaces("calcR.png");
  }

  @Test
  void equalsNeedsAnOperator() throws Exception {
    // Equals with no operator leaves the display as it is, and the 5 then serves as the first
    // operand.
    assertEquals("5", press("5="));
    assertEquals("5 + 2 = 7", press("+2="));
  }

  @Test
  void operatorChangesOnlyBeforeTheSecondNumber() throws Exception {
    assertEquals("5 - 3 = 2", press("5+-3="));
    // Once the second number has started, a further operator key is ignored.
    assertEquals("5 + 3 = 8", press("C5+3*="));
  }

  @Test
  void digitsAfterEqualsWaitForAClear() throws Exception {
    assertEquals("1 + 2 = 3", press("1+2=9"));
    assertEquals("9", press("C9"));
  }

  @Test
  void clearBeforeEqualsLeavesTheLabel() throws Exception {
    press("4C");
    assertEquals("", label());
    // The label changes only on a completed calculation, not on C or an operator.
    press("1+2=C4+C");
    assertEquals("1 + 2 = 3", label());
  }
}
