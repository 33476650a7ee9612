/*
 * Routes each CommandTask to a device task chosen by its command type, then reports the outcome
 * back to that CommandTask. executeTask marks the command started and rejects it when there is no
 * runner or connection. Otherwise it calls executeCommand inside a try that turns
 * InvalidParamException into errorParam and any other exception into errorUnknown. Most cases in
 * executeCommand read the payload through getParam, build a task, bind it to the TaskRunner and a
 * callback, and start it. The inner callback classes share one pattern: forward progress to the
 * CommandTask, and on stop map the StopCode to a TaskResultCode, passing success data to a
 * per-command onSuccess.
 */
package com.yf.lib.bluetooth.task;

import android.bluetooth.BluetoothAdapter;
import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.device.DeviceConnection;
import com.yf.lib.bluetooth.command.CommandPayload;
import com.yf.lib.bluetooth.command.CommandTask;
import com.yf.lib.bluetooth.command.TaskResultCode;
import com.yf.lib.bluetooth.command.common.DeviceInfo;
import com.yf.lib.bluetooth.command.common.SettingKey;
import com.yf.lib.bluetooth.command.common.UnitSystem;
import com.yf.lib.bluetooth.command.params.AlarmParam;
import com.yf.lib.bluetooth.command.params.AntControlParam;
import com.yf.lib.bluetooth.command.params.AntiDisturbParam;
import com.yf.lib.bluetooth.command.params.BackLightParam;
import com.yf.lib.bluetooth.command.params.DataParam;
import com.yf.lib.bluetooth.command.params.DataScreenParam;
import com.yf.lib.bluetooth.command.params.DeviceColorParam;
import com.yf.lib.bluetooth.command.params.DeviceConfigParam;
import com.yf.lib.bluetooth.command.params.FirmwareParam;
import com.yf.lib.bluetooth.command.params.FontParam;
import com.yf.lib.bluetooth.command.params.GestureLightParam;
import com.yf.lib.bluetooth.command.params.IntParam;
import com.yf.lib.bluetooth.command.params.LanguageParam;
import com.yf.lib.bluetooth.command.params.MusicEqParam;
import com.yf.lib.bluetooth.command.params.MusicInfoParam;
import com.yf.lib.bluetooth.command.params.SedentaryRemindParam;
import com.yf.lib.bluetooth.command.params.SmbMacParam;
import com.yf.lib.bluetooth.command.params.SoundsVibrationParam;
import com.yf.lib.bluetooth.command.params.SwitchParam;
import com.yf.lib.bluetooth.command.params.SyncTimeParam;
import com.yf.lib.bluetooth.command.params.TaillightParam;
import com.yf.lib.bluetooth.command.params.WearModeParam;
import com.yf.lib.bluetooth.command.params.WeatherParam;
import com.yf.lib.bluetooth.command.result.AntiDisturbResult;
import com.yf.lib.bluetooth.command.result.BackLightResult;
import com.yf.lib.bluetooth.command.result.BatteryPowerResult;
import com.yf.lib.bluetooth.command.result.ConfigResult;
import com.yf.lib.bluetooth.command.result.CorosConfigResult;
import com.yf.lib.bluetooth.command.result.DataResult;
import com.yf.lib.bluetooth.command.result.DeviceColorResult;
import com.yf.lib.bluetooth.command.result.EpoInfoResult;
import com.yf.lib.bluetooth.command.result.GestureLightResult;
import com.yf.lib.bluetooth.command.result.HelmetConfigResult;
import com.yf.lib.bluetooth.command.result.LanguageResult;
import com.yf.lib.bluetooth.command.result.MusicEqResult;
import com.yf.lib.bluetooth.command.result.OtaInfoResult;
import com.yf.lib.bluetooth.command.result.SedentaryRemindResult;
import com.yf.lib.bluetooth.command.result.SoundsVibrationResult;
import com.yf.lib.bluetooth.command.result.SportSummaryResult;
import com.yf.lib.bluetooth.command.result.SwitchResult;
import com.yf.lib.bluetooth.command.result.TaillightResult;
import com.yf.lib.bluetooth.command.result.WatchFaceListResult;
import com.yf.lib.bluetooth.command.result.WearModeResult;
import com.yf.lib.bluetooth.device.task.exception.InvalidParamException;
import com.yf.lib.bluetooth.device.task.impl.AntControlTask;
import com.yf.lib.bluetooth.device.task.impl.BatteryTask;
import com.yf.lib.bluetooth.device.task.impl.ConfigDeviceTask;
import com.yf.lib.bluetooth.device.task.impl.ConfigHelmetTask;
import com.yf.lib.bluetooth.device.task.impl.CorosConfigTask;
import com.yf.lib.bluetooth.device.task.impl.DataScreenTask;
import com.yf.lib.bluetooth.device.task.impl.DeviceLogTask;
import com.yf.lib.bluetooth.device.task.impl.EpoInfoTask;
import com.yf.lib.bluetooth.device.task.impl.OtaInfoTask;
import com.yf.lib.bluetooth.device.task.impl.PostNotificationTask;
import com.yf.lib.bluetooth.device.task.impl.ReadBlobTask;
import com.yf.lib.bluetooth.device.task.impl.SendBlobTask;
import com.yf.lib.bluetooth.device.task.impl.SettingTask;
import com.yf.lib.bluetooth.device.task.impl.SportSumTask;
import com.yf.lib.bluetooth.device.task.impl.StopCode;
import com.yf.lib.bluetooth.device.task.impl.TaskCallback;
import com.yf.lib.bluetooth.device.task.impl.TaskRunner;
import com.yf.lib.bluetooth.device.task.impl.WatchFaceListTask;
import com.yf.lib.log.Logger;

import java.util.Arrays;

/**
 * Dispatches each CommandTask to the device task that carries it out, and turns that task's
 * StopCode into a TaskResultCode on the CommandTask. Each command ends in one finish or onComplete
 * call, made from a callback or, for rejected input, from executeTask or a direct finish.
 */
public class TaskExecutor {

  /**
   * Holds no fields, so every call works only from its arguments and the objects it creates.
   */
  public TaskExecutor() {

  }

  /**
   * onStart is called before the null check, so a command rejected for lack of a device or runner
   * is still started before finish(errorNoDevice) ends it. Only exceptions thrown while
   * executeCommand is running reach the catch blocks below. A device task that fails after it
   * starts reports through its StopCode instead.
   */
  public void executeTask(DeviceConnection deviceConnection, TaskRunner taskRunner, CommandTask task) {
    Logger.debug("TaskExecutor", " version2  executeTask() will call back {@link this#execute()}");
    task.onStart();
    if (null == taskRunner || null == deviceConnection) {
      task.finish(TaskResultCode.errorNoDevice);
      return;
    }
    try {
      executeCommand(deviceConnection, taskRunner, task);
    } catch (InvalidParamException e) {
      Logger.error("TaskExecutor", "error param " + e.getMessage());
      task.finish(TaskResultCode.errorParam);
    } catch (Exception e) {
      Logger.error("TaskExecutor", "error " + e.getMessage());
      task.finish(TaskResultCode.errorUnknown);
    }
  }

  /**
   * Returns the command's payload, typed as whatever the caller assigns it to. The cast is
   * unchecked, so a null payload is the only case rejected here. For example, a SwitchParam given
   * to sendAlarm passes this method and then fails when assigned to AlarmParam.
   */
  static <T extends CommandPayload> T getParam(CommandTask task) throws InvalidParamException {
    CommandPayload param = task.getCommand().getParam();
    if (param == null) {
      throw new InvalidParamException();
    }
    return (T) param;
  }

  /**
   * Each case does one of three things: it starts a task whose callback later ends the command,
   * hands the whole command to a helper class, or finishes the command at once. Every case ends
   * with break, so exactly one branch runs for each command type. Cases without braces share the
   * switch's scope, so their local names must not repeat.
   */
  private void executeCommand(DeviceConnection deviceConnection, TaskRunner taskRunner, CommandTask task) throws InvalidParamException {
    Logger.record("TaskExecutor", " version2  execute --------> cmd  = " + task.getCommand().getType());
    switch (task.getCommand().getType()) {

      // The connection, runner and command all go to FirmwareTask, so no callback from this class
      // is attached to the transfer.
      case sendFirmware: {
        FirmwareParam param = getParam(task);
        new FirmwareTask().execute(deviceConnection, taskRunner, task, param);
        break;
      }

      // Same hand-off as sendFirmware, using the Coros firmware task with the same FirmwareParam
      // payload.
      case sendFirmwareCoros: {
        FirmwareParam param = getParam(task);
        new FirmwareCorosTask().execute(deviceConnection, taskRunner, task, param);
        break;
      }

      // Needs no payload, so getParam is not called and a null payload does not matter for this
      // command.
      case getOTAInfo: {
        new OtaInfoTask()
            .runOn(taskRunner)
            .callback(new SimpleResultCallback<OtaInfoResult>(task) {
          @Override
          protected void onSuccess(OtaInfoResult result) {
            task.onComplete(TaskResultCode.success, result);
          }
        }).start();
        break;
      }

      // The payload bytes and extra data go to the blob task. SimpleCallback ends the command with
      // only a result code, with no data object.
      case sendEpoData: {
        DataParam param = getParam(task);
        SendBlobTask.epoData(param.getData(), 0, param.getExtraData())
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;
      }

      // The whole AlarmParam goes to the setting task, and success carries no result object.
      case sendAlarm: {
        AlarmParam param = getParam(task);
        SettingTask.alarm(param)
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;
      }

      // Same as sendAlarm but built with the Coros alarm setting. The param is traced before
      // sending.
      case sendAlarmCoros: {
        AlarmParam param = getParam(task);
        Logger.trace("TaskExecutor"," Send coros alarm content  = "+param);
        SettingTask.corosAlarm(param)
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;
      }

      // Only the data bytes of the DataParam are sent. Any extra data is not passed here, unlike
      // sendEpoData.
      case sendMyCard: {
        DataParam param = getParam(task);
        SendBlobTask.myCard(param.getData(), 0)
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;
      }

      // WatchFaceTask gets the connection, runner and command and is started directly, without
      // runOn or a callback built here.
      case sendWatchFace: {
        IntParam param = getParam(task);
        new WatchFaceTask(deviceConnection, taskRunner, task, param).start();
        break;
      }

      // The watch-face array is logged, and the result object from the device is passed to the
      // command unchanged.
      case getWatchFaceList: {
        Logger.debug("TaskExecutor", " Running  getWatchFaceList transaction");
        new WatchFaceListTask()
            .runOn(taskRunner)
            .callback(new SimpleResultCallback<WatchFaceListResult>(task) {

              @Override
              protected void onSuccess(WatchFaceListResult result) {
                Logger.debug("TaskExecutor", " onSuccess() and result = " + Arrays.toString(result.getWatchFaces()));
                task.onComplete(TaskResultCode.success, result);
              }
            })
            .start();
        break;
      }

      // The target type of getParam is inferred from the parameter of userInfo, so the payload's
      // class is checked at this call.
      case sendUserInfo:
        SettingTask.userInfo(getParam(task))
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      // The DeviceConfigParam from the command is changed in place below, so the caller's own
      // object also ends up set to metric. Unlike the Coros and helmet cases, this one does not
      // call prepareForConfig first.
      case configDevice:
        DeviceConfigParam configParam = getParam(task);
        if (!deviceConnection.supports(SettingKey.SettingLengthUnitSystem)) {
          // without the unit system setting the device is configured as metric
          configParam.setUnitSystem(UnitSystem.metricSystem);
        }
        new ConfigDeviceTask(configParam)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                // The success data must be a ConfigResult, or this cast throws inside the
                // callback.
                ConfigResult configResult = (ConfigResult) o;
                resultListener.onComplete(TaskResultCode.success, configResult);
              }
            })
            .tag("configDevice")
            .runOn(taskRunner)
            .start();
        break;

      case configDeviceCorosWatch:

        // prepareForConfig runs before getParam, so it has already happened even when a missing
        // payload then ends the command with errorParam.
        deviceConnection.prepareForConfig();

        DeviceConfigParam param = getParam(task);
        Logger.info("TaskExecutor", "configDeviceCorosWatch param:" + param);
        new CorosConfigTask(param)
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                // The parsed Coros configuration from the device becomes the command's result.
                CorosConfigResult configResult = (CorosConfigResult) o;
                Logger.record("TaskExecutor", " 解析完成设备端的所有初始化数据 = :" + configResult);
                resultListener.onComplete(TaskResultCode.success, configResult);
              }
            })
            .start();
        break;

      case configDeviceHelmet:

        // As in the Coros case, the connection is prepared before the payload is read.
        deviceConnection.prepareForConfig();
        // configParam is the variable declared in the configDevice case. Cases without braces
        // share one scope, so it can be assigned here even though that case did not run.
        configParam = getParam(task);
        Logger.record("TaskExecutor", " -----> 初始化头盔设备，参数  param:" + configParam);
        new ConfigHelmetTask(configParam)
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                HelmetConfigResult configResult = (HelmetConfigResult) o;
                Logger.record("TaskExecutor", " 初始化头盔完毕，各项设置 result:" + configResult);
                resultListener.onComplete(TaskResultCode.success, configResult);
              }
            })
            .start();
        break;

      // The GPS hour and CRC list are logged for tracing, and the EpoInfoResult reaches the
      // command unchanged.
      case getEpoInfo: {
        new EpoInfoTask()
            .runOn(taskRunner)
            .callback(new SimpleResultCallback<EpoInfoResult>(task) {
          @Override
          protected void onSuccess(EpoInfoResult result) {
            Logger.debug("TaskExecutor", " onSuccess() and gpsHour:"
                + result.getGpsHour() + ",crcList" + Arrays.toString(result.getCrcList()));
            task.onComplete(TaskResultCode.success, result);
          }
        })
            .start();
        break;
      }

      // The connection, runner and command go to SportOriginalTask, which drives the read itself.
      case getSportOriginal:
        new SportOriginalTask().execute(deviceConnection, taskRunner, task);
        break;

      // Same hand-off as getSportOriginal, using the GPS task.
      case getSportGPS:
        new SportGpsTask().execute(deviceConnection, taskRunner, task);
        break;

      case getSportMinute:
        // Minute data is read by a ReadBlobTask created for KIND_MINUTE and run through
        // CommandForward with this runner and command.
        CommandForward.run(new ReadBlobTask(ReadBlobTask.KIND_MINUTE), taskRunner, task, true);
        break;

      case getSportSum:
        // The summary from the device becomes the command's result as is.
        new SportSumTask().runOn(taskRunner)
            .callback(new SimpleResultCallback<SportSummaryResult>(task) {
          @Override
          protected void onSuccess(SportSummaryResult sportSummaryResult) {
            task.onComplete(TaskResultCode.success, sportSummaryResult);
          }
        }).start();
        break;

      // This case has its own callback rather than a shared one, because the result carries the
      // log bytes and the highest progress for every stop code, not just success.
      case getDeviceLog: {
        // highest progress value reported while the log is transferred
        final long[] maxProgress = new long[1];
        DeviceLogTask.create()
            .runOn(taskRunner)
            .callback(new TaskCallback() {
              // executeTask has told the task its start already.
              @Override
              public void onStart() {
              }

              @Override
              public void onProgress(long now, long max) {
                // Only rising values are kept, so progress calls with now = 10, 40, 30 leave 40
                // stored.
                if (maxProgress[0] < now) {
                  maxProgress[0] = now;
                }
                task.onProgress(now, max);
              }

              @Override
              public void onStop(StopCode stopCode, Object result) {
                // A null result leaves logBytes null. A non-null result must be a byte array or
                // the cast throws.
                byte[] logBytes = null;
                if (result != null) {
                  logBytes = (byte[]) result;
                }
                TaskResultCode errorCode;
                // Unlike the shared callbacks, unlisted codes become errorBusy here, and
                // ridingMode and runningTraining are passed through unchanged.
                switch (stopCode) {
                  case success:
                    errorCode = TaskResultCode.success;
                    break;
                  case errorTimeout:
                    errorCode = TaskResultCode.errorTimeout;
                    break;
                  case errorCancel:
                    errorCode = TaskResultCode.errorCancel;
                    break;
                  case ridingMode:
                    errorCode = TaskResultCode.ridingMode;
                    break;
                  case runningTraining:
                    errorCode = TaskResultCode.runningTraining;
                    break;
                  default:
                    errorCode = TaskResultCode.errorBusy;
                    break;
                }
                // onComplete is used even on failure, so the caller gets whatever bytes and
                // progress exist along with errorCode. The long progress is narrowed to int for
                // DataResult.
                task.onComplete(errorCode, new DataResult(errorCode, logBytes, (int) maxProgress[0]));
              }
            })
            .start();
        break;
      }

      // The three view switches carry no payload and report only a result code.
      case toCameraView:
        SettingTask.toCameraView()
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case toVideoView:
        SettingTask.toVideoView()
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case toDialView:
        SettingTask.toDialView()
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      // Rejected at once with errorUnsupportedCmd, and no device task is created.
      case toDfuMode:
        task.finish(TaskResultCode.errorUnsupportedCmd);
        break;

      // The whole WeatherParam goes to the setting task, and success returns no data.
      case sendWeather:
        WeatherParam weatherParam = getParam(task);
        Logger.record("TaskExecutor", " 发送天气信息内容 = "+weatherParam);
        SettingTask.weather(weatherParam)
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case sendWeather24H:
        Logger.debug("TaskExecutor", " execute() sendWeatherInfo24H");
        // Only the data bytes of the DataParam are sent.
        DataParam dataParam = getParam(task);
        Logger.debug("TaskExecutor", " version2  param content = " + dataParam);
        SendBlobTask.weather24H(dataParam.getData(), 0)
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case sendWeather3Day:
        // As with sendUserInfo, the payload type is inferred from the parameter of weather3Day.
        SettingTask.weather3Day(getParam(task))
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case syncTime:
        // getParam has already rejected a null payload before this log line runs.
        SyncTimeParam syncTimeParam = getParam(task);
        Logger.record("TaskExecutor", "Will sync time ,param  = " + syncTimeParam);
        SettingTask.syncTime(syncTimeParam == null ? new SyncTimeParam(false, 0) : syncTimeParam)
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case sendGpsLocation:
        // The GPS location payload is passed straight through, and the result is only a code.
        SettingTask.gpsLocation(getParam(task))
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      // setEnhancedVibrate falls through to this label, so both command types send the same
      // gestureLight setting from a GestureLightParam.
      case setEnhancedVibrate:
      case setGestureLight:
        GestureLightParam gestureLightParam = getParam(task);
        Logger.record("TaskExecutor", "设置手势亮屏内容 = " + gestureLightParam);
        SettingTask.gestureLight(gestureLightParam.getValue())
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                // The result is built from the request's option and value, not from the reply
                // object o, so the caller sees what was asked for once the device accepts it.
                GestureLightResult result = new GestureLightResult();
                result.setOption(gestureLightParam.getOption()).setValue(gestureLightParam.getValue());
                resultListener.onComplete(TaskResultCode.success, result);
              }
            })
            .start();
        break;

      case setSportSum:
        SettingTask.sportSum(getParam(task))
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case setAntiDisturb:
        AntiDisturbParam antiDisturbParam = getParam(task);
        // The state goes in twice: on its own and inside the whole param.
        SettingTask.antiDisturb(antiDisturbParam.getState(), antiDisturbParam)
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                // As with gesture light, the result echoes the requested state and param rather
                // than device data.
                AntiDisturbResult result = new AntiDisturbResult();
                result.setState(antiDisturbParam.getState()).setParam(antiDisturbParam);
                resultListener.onComplete(TaskResultCode.success, result);
              }
            })
            .start();
        break;

      // Braces give this case its own scope, so its local names cannot clash with the other cases.
      case setCorosAntiDisturb: {
        AntiDisturbParam corosAntiDisturbParam = getParam(task);
        SettingTask.corosAntiDisturb(corosAntiDisturbParam.getState(), corosAntiDisturbParam)
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                AntiDisturbResult result = new AntiDisturbResult();
                result.setState(corosAntiDisturbParam.getState()).setParam(corosAntiDisturbParam);
                resultListener.onComplete(TaskResultCode.success, result);
              }
            })
            .start();
        break;
      }

      case setBackLight:
        final BackLightParam backLightParam = getParam(task);
        // On success the requested backlight value is echoed in a BackLightResult.
        SettingTask.set(backLightParam.getBackLight())
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {

              @Override
              void onSuccess(Object o) {
                resultListener.onComplete(TaskResultCode.success,
                    new BackLightResult(backLightParam.getBackLight()));
              }
            })
            .start();
        break;

      case setTaillight:
        final TaillightParam taillightParam = getParam(task);
        Logger.record("TaskExecutor", " 设置尾灯模式内容 = " + taillightParam);
        // The requested taillight mode is echoed in a TaillightResult after the device confirms.
        SettingTask.set(taillightParam.getTaillight())
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                resultListener.onComplete(TaskResultCode.success, new TaillightResult(taillightParam.getTaillight()));
              }
            })
            .start();
        break;

      case getChargingState:
        Logger.debug("TaskExecutor", " Start get charging state  ");
        // The reply from the device is only logged, and the command finishes with success and no
        // result object.
        SettingTask.chargingState()
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                Logger.verbose("TaskExecutor", "Get charging state success ,result =  " + o);
                resultListener.finish(TaskResultCode.success);
              }
            })
            .start();
        break;

      case setMusicEq:
        final MusicEqParam paramSetMusicEq = getParam(task);
        Logger.record("TaskExecutor", "Will save music eq  = " + paramSetMusicEq);
        // On success the requested equalizer setting is echoed in a MusicEqResult.
        SettingTask.set(paramSetMusicEq.getMusicEq())
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              public void onStart() {
              }

              @Override
              void onSuccess(Object o) {
                resultListener.onComplete(TaskResultCode.success, new MusicEqResult(paramSetMusicEq.getMusicEq()));
              }
            })
            .start();
        break;

      case antControl:
        AntControlParam paramAntControl = getParam(task);
        Logger.record("TaskExecutor", "Ant control param = " + paramAntControl);
        AntControlTask antControlTask = new AntControlTask(paramAntControl);
        // The task is bound to the runner before the callback is chosen and attached.
        antControlTask.runOn(taskRunner);
        final TaskCallback taskCallback;
        // actions 0 and 3 report device info back
        if (paramAntControl.getAction() != 0 && paramAntControl.getAction() != 3) {
          taskCallback = new SimpleCallback(task);
        } else {
          // For actions 0 and 3 the success data is cast to DeviceInfo. Any other action, for
          // example 1, ends the command with only a result code through SimpleCallback.
          taskCallback = new ResultCallback(task) {
            @Override
            void onSuccess(Object o) {
              resultListener.onComplete(TaskResultCode.success, (DeviceInfo) o);
            }
          };
        }
        // The AntControlTask is registered with the command through setListener before it starts.
        task.setListener(antControlTask);
        antControlTask.callback(taskCallback)
            .start();
        break;

      case setMessageLight:
        SwitchParam ledLightSwitch = getParam(task);
        // The boolean overload of set is used here. SettingResultCallback echoes the requested
        // flag as a SwitchResult.
        SettingTask.set(ledLightSwitch.isEnabled())
            .runOn(taskRunner)
            .callback(new SettingResultCallback(task, ledLightSwitch))
            .start();
        break;

      case setHeartRate:
        // Rejected immediately, like toDfuMode, without reading the payload.
        task.finish(TaskResultCode.errorUnsupportedCmd);
        break;

      case setAutoHeartRate:
        SwitchParam autoHeartRateSwitch = getParam(task);
        // As with every SwitchParam setting here, success reports the requested enabled flag, not
        // the device reply.
        SettingTask.autoHeartRate(autoHeartRateSwitch.isEnabled())
            .runOn(taskRunner)
            .callback(new SettingResultCallback(task, autoHeartRateSwitch))
            .start();
        break;

      case setAntiLost:
        SwitchParam antiLostSwitch = getParam(task);
        SettingTask.antiLost(antiLostSwitch.isEnabled())
            .runOn(taskRunner)
            .callback(new SettingResultCallback(task, antiLostSwitch))
            .start();
        break;

      case setVibrate:
        SwitchParam vibrateSwitch = getParam(task);
        SettingTask.vibrate(vibrateSwitch.isEnabled())
            .runOn(taskRunner)
            .callback(new SettingResultCallback(task, vibrateSwitch))
            .start();
        break;

      case setRidingTrack:
        SwitchParam ridingTrackSwitch = getParam(task);
        SettingTask.ridingTrack(ridingTrackSwitch.isEnabled())
            .runOn(taskRunner)
            .callback(new SettingResultCallback(task, ridingTrackSwitch))
            .start();
        break;

      case setRunningTrack:
        SwitchParam runningTrackSwitch = getParam(task);
        SettingTask.runningTrack(runningTrackSwitch.isEnabled())
            .runOn(taskRunner)
            .callback(new SettingResultCallback(task, runningTrackSwitch))
            .start();
        break;

      case setAutoSyncSwitch:
        SwitchParam autoSyncSwitch = getParam(task);
        SettingTask.autoSync(autoSyncSwitch.isEnabled())
            .runOn(taskRunner)
            .callback(new SettingResultCallback(task, autoSyncSwitch))
            .start();
        break;

      case setHighLight:
        // This case reuses AntiDisturbParam and AntiDisturbResult, the same types as the
        // do-not-disturb cases.
        final AntiDisturbParam highLightParam = getParam(task);
        SettingTask.highLight(highLightParam.getState(), highLightParam)
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                AntiDisturbResult result = new AntiDisturbResult();
                result.setState(highLightParam.getState()).setParam(highLightParam);
                resultListener.onComplete(TaskResultCode.success, result);
              }
            })
            .start();
        break;

      case setSedentaryRemind:
        final SedentaryRemindParam sedentaryRemindParam = getParam(task);
        SettingTask.sedentaryRemind(sedentaryRemindParam)
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                SedentaryRemindResult result = new SedentaryRemindResult();
                // Each requested field is copied into the result, along with the param itself.
                result.setInterval(sedentaryRemindParam.getInterval()).setThreshold(sedentaryRemindParam.getThreshold())
                    .setStartTime(sedentaryRemindParam.getStartTime()).setEndTime(sedentaryRemindParam.getEndTime())
                    .setEnabled(sedentaryRemindParam.isEnabled()).setParam(sedentaryRemindParam);
                resultListener.onComplete(TaskResultCode.success, result);
              }
            }).start();
        break;

      case fixFont:
        final FontParam fontParam = getParam(task);
        // The connection, runner, command and font param go to FontTask, which is started directly
        // without a callback from this class.
        new FontTask(deviceConnection, taskRunner, task, fontParam).start();
        break;

      case exitCameraMode:
        // Sends the same toDialView setting as the toDialView case.
        SettingTask.toDialView()
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case restart:
        // Restart, reset and the Coros reset carry no payload, and each reports only a result
        // code.
        SettingTask.restart()
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case reset:
        SettingTask.reset()
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case resetCorosWatch:
        SettingTask.resetCorosWatch()
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case sendMusicInfo:
        MusicInfoParam musicInfoParam = getParam(task);
        // The whole MusicInfoParam is sent, and success carries no data.
        SettingTask.musicInfo(musicInfoParam)
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case switchWeather:
        SwitchParam switchWeather = getParam(task);
        SettingTask.switchWeather(switchWeather.isEnabled())
            .runOn(taskRunner)
            .callback(new SettingResultCallback(task, switchWeather))
            .start();
        break;

      case setDeviceColor:
        final DeviceColorParam deviceColorParam = getParam(task);
        // The requested color is echoed in a DeviceColorResult once the device confirms.
        SettingTask.set(deviceColorParam.getColor())
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                resultListener.onComplete(TaskResultCode.success, new DeviceColorResult(deviceColorParam.getColor()));
              }
            })
            .start();
        break;

      case setNightTime:
        final AntiDisturbParam nightTimeParam = getParam(task);
        // Built like setAntiDisturb: the state goes in both on its own and inside the param, and
        // both are echoed back.
        SettingTask.nightTime(nightTimeParam.getState(), nightTimeParam)
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                AntiDisturbResult result = new AntiDisturbResult();
                result.setState(nightTimeParam.getState()).setParam(nightTimeParam);
                resultListener.onComplete(TaskResultCode.success, result);
              }
            })
            .start();
        break;

      case setWearMode: {
        final WearModeParam wearModeParam = getParam(task);
        Logger.record("TaskExecutor", " 设置佩戴模式 = " + wearModeParam);
        // The requested wear mode is echoed in a WearModeResult after success.
        SettingTask.set(wearModeParam.getWearMode())
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                WearModeResult result = new WearModeResult(wearModeParam.getWearMode());
                resultListener.onComplete(TaskResultCode.success, result);
              }
            }).start();
        break;
      }

      case setSmbMac:
        final SmbMacParam smbMacParam = getParam(task);
        // An address that fails this check ends the command with errorParam and sends nothing. The
        // check expects six colon-separated upper-case hex pairs, so 00:11:22:AA:BB:CC passes and
        // 00:11:22:aa:bb:cc fails.
        if (!BluetoothAdapter.checkBluetoothAddress(smbMacParam.getMac())) {
          task.finish(TaskResultCode.errorParam);
        } else {
          SettingTask.set(smbMacParam.getMac())
              .runOn(taskRunner)
              .callback(new SimpleCallback(task))
              .start();
        }
        break;

      case onRefreshIncomingCall:
        SettingTask.incomingCall(getParam(task))
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                resultListener.finish(TaskResultCode.success);
              }
            })
            .start();
        break;

      case setSoundsVibration:
        final SoundsVibrationParam soundsVibrationParam = getParam(task);
        // The whole param is sent, and the result echoes its sound, vibration and level.
        SettingTask.soundsVibration(soundsVibrationParam)
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                resultListener.onComplete(TaskResultCode.success, new SoundsVibrationResult(soundsVibrationParam.getSound(),
                    soundsVibrationParam.getVibration(), soundsVibrationParam.getLevel()));
              }
            })
            .start();
        break;

      case getBatteryPower:
        // The battery task runs on the connection directly, not on the task runner, and starts
        // with read rather than start. The override below reports the value the device returned,
        // not the empty IntParam.
        BatteryTask batteryTask = new BatteryTask(deviceConnection);
        // BatteryTask takes the connection in its constructor.
        batteryTask.callback(new BatteryResultCallback(task, new IntParam()) {
          @Override
          void onSuccess(Object o) {
            Logger.record("TaskExecutor", "Read battery power call back success, result  = " + o);
            // The reply must be an Integer, or this cast throws inside the callback.
            resultListener.onComplete(TaskResultCode.success, new BatteryPowerResult((Integer) o));
          }
        }).read();
        break;

      case setDataScreen:
        // The device reply is ignored, and the command finishes with success and no result object.
        SettingTask.dataScreen(getParam(task))
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                resultListener.finish(TaskResultCode.success);
              }
            })
            .start();
        break;

      case getDataScreen: {
        final IntParam screenIndexParam = getParam(task);
        // The IntParam value goes to screenIndex before the task runs. The DataScreenParam
        // returned by the device becomes the result.
        new DataScreenTask()
            .screenIndex(screenIndexParam.getValue())
            .runOn(taskRunner)
            .callback(new SimpleResultCallback<DataScreenParam>(task) {
              @Override
              protected void onSuccess(DataScreenParam dataScreenParam) {
                task.onComplete(TaskResultCode.success, dataScreenParam);
              }
            })
            .start();
        break;
      }

      case helmetSpeaker:
        final IntParam helmetSpeakerParam = getParam(task);
        Logger.record("TaskExecutor", "Will set helmet speaker value  = " + helmetSpeakerParam);
        // The int overload of set is used. On success the requested value is wrapped in a
        // BatteryPowerResult.
        SettingTask.set(helmetSpeakerParam.getValue())
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              public void onStart() {
              }

              @Override
              void onSuccess(Object o) {
                resultListener.onComplete(TaskResultCode.success, new BatteryPowerResult(helmetSpeakerParam.getValue()));
              }
            })
            .start();
        break;

      case setLanguage:
        final LanguageParam paramSetLanguage = getParam(task);
        Logger.info("TaskExecutor", "Start set language    paramSetLanguage = " + paramSetLanguage);
        // The requested language is echoed in a LanguageResult after success.
        SettingTask.set(paramSetLanguage.getLanguage())
            .runOn(taskRunner)
            .callback(new ResultCallback(task) {
              @Override
              void onSuccess(Object o) {
                resultListener.onComplete(TaskResultCode.success, new LanguageResult(paramSetLanguage.getLanguage()));
              }
            })
            .start();
        break;

      case postNotification:
        DataParam notificationParam = getParam(task);
        // The whole DataParam goes to the constructor of PostNotificationTask, and success reports
        // only a code.
        PostNotificationTask notificationTask = new PostNotificationTask(notificationParam);
        notificationTask.runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case setAutoLockScreen:
        SwitchParam autoLockScreen = getParam(task);
        // The requested lock-screen flag is echoed as a SwitchResult.
        SettingTask.autoLockScreen(autoLockScreen.isEnabled())
            .runOn(taskRunner)
            .callback(new SettingResultCallback(task, autoLockScreen))
            .start();
        break;

      case unBindM1:
        // Sends unbind with no payload and reports only a result code.
        SettingTask.unbind()
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      case setEngine:
        SwitchParam engineParam = getParam(task);
        // As with the other switches, the requested engine flag is echoed back.
        SettingTask.engine(engineParam.isEnabled())
            .runOn(taskRunner)
            .callback(new SettingResultCallback(task, engineParam))
            .start();
        break;

      case exitFindPhone:
        // Carries no payload, and success returns only a code.
        SettingTask.exitFindPhone()
            .runOn(taskRunner)
            .callback(new SimpleCallback(task))
            .start();
        break;

      default:
        // Any command type without a case above ends here with errorUnsupportedCmd.
        task.finish(TaskResultCode.errorUnsupportedCmd);
        break;
    }
  }


  /**
   * Reports progress and hands the success payload to onSuccess as T, through an unchecked cast.
   * Each failure code maps to its TaskResultCode, and anything unlisted becomes errorUnknown. This
   * is the only callback that passes batteryLower through.
   */
  abstract class SimpleResultCallback<T> implements TaskCallback {

    /**
     * This is the command that receives progress and the final code. It is set once in the
     * constructor.
     */
    private final CommandTask resultListener;

    SimpleResultCallback(@NonNull CommandTask resultListener) {
      this.resultListener = resultListener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long now, long max) {
      resultListener.onProgress(now, max);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onStop(StopCode errCode, Object data) {
      Logger.debug("TaskExecutor", " SimpleResultCallback3  stopCode = " + errCode.name());
      switch (errCode) {
        case success:
          // The cast does no check at this point. A wrong type fails with ClassCastException when
          // the concrete onSuccess of the subclass is entered.
          onSuccess((T) data);
          break;
        case errorTimeout:
          resultListener.finish(TaskResultCode.errorTimeout);
          break;
        case errorCancel:
          resultListener.finish(TaskResultCode.errorCancel);
          break;
        case errorBusy:
          resultListener.finish(TaskResultCode.errorBusy);
          break;
        case batteryLower:
          resultListener.finish(TaskResultCode.batteryLower);
          break;
        default:
          resultListener.finish(TaskResultCode.errorUnknown);
          break;
      }
    }

    protected abstract void onSuccess(T result);
  }

  /**
   * Ends the command with a code only and drops any data. batteryLower and every other unlisted
   * code become errorUnknown.
   */
  private class SimpleCallback implements TaskCallback {
    private final CommandTask resultListener;

    private SimpleCallback(@NonNull CommandTask resultListener) {
      this.resultListener = resultListener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long now, long max) {
      resultListener.onProgress(now, max);
    }

    @Override
    public void onStop(StopCode errCode, Object data) {
      Logger.debug("TaskExecutor", " SimpleCallback2  stopCode = " + errCode.name());
      switch (errCode) {
        case success:
          resultListener.finish(TaskResultCode.success);
          break;
        case errorTimeout:
          resultListener.finish(TaskResultCode.errorTimeout);
          break;
        case errorCancel:
          resultListener.finish(TaskResultCode.errorCancel);
          break;
        case errorBusy:
          resultListener.finish(TaskResultCode.errorBusy);
          break;
        default:
          resultListener.finish(TaskResultCode.errorUnknown);
          break;
      }
    }
  }

  /**
   * Passes the raw success data to onSuccess as Object, and each subclass casts it or builds its
   * own result. Failures map as in SimpleCallback, so batteryLower also becomes errorUnknown.
   */
  abstract class ResultCallback implements TaskCallback {
    /**
     * Protected so that subclasses and the anonymous callbacks in executeCommand can complete or
     * finish the command directly.
     */
    protected CommandTask resultListener;

    ResultCallback(CommandTask resultListener) {
      this.resultListener = resultListener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long now, long max) {
      resultListener.onProgress(now, max);
    }

    @Override
    public void onStop(StopCode errCode, Object data) {
      Logger.debug("TaskExecutor", " ResultCallback1 stopCode = " + errCode.name());
      switch (errCode) {
        case success:
          onSuccess(data);
          break;
        case errorTimeout:
          resultListener.finish(TaskResultCode.errorTimeout);
          break;
        case errorCancel:
          resultListener.finish(TaskResultCode.errorCancel);
          break;
        case errorBusy:
          resultListener.finish(TaskResultCode.errorBusy);
          break;
        default:
          resultListener.finish(TaskResultCode.errorUnknown);
          break;
      }
    }

    /**
     * Called only for StopCode.success. It must end the command itself with onComplete or finish,
     * because onStop does nothing after it.
     */
    abstract void onSuccess(Object o);

  }

  /**
   * By default, success reports the value held in the given IntParam and ignores the device data.
   */
  class BatteryResultCallback extends ResultCallback {
    private IntParam param;

    BatteryResultCallback(CommandTask resultListener, IntParam param) {
      super(resultListener);
      this.param = param;
    }

    @Override
    void onSuccess(Object o) {
      // With a fresh IntParam this reports whatever value that object holds by default.
      resultListener.onComplete(TaskResultCode.success, new BatteryPowerResult(param.getValue()));
    }

  }

  /**
   * Used for every SwitchParam setting. It echoes the requested flag, so the device reply object
   * is never read.
   */
  private class SettingResultCallback extends ResultCallback {

    private SwitchParam param;

    SettingResultCallback(CommandTask resultListener, SwitchParam param) {
      super(resultListener);
      this.param = param;
    }

    @Override
    void onSuccess(Object o) {
      // The result carries the flag as it was requested, for example true when enabling, whatever
      // the device sent back.
      resultListener.onComplete(TaskResultCode.success, new SwitchResult(param.isEnabled()));
    }

  }

}
